/*
 * Supplies the pages of the advert banner. Each page is a full-size, centre-cropped ImageView into
 * which Glide loads the advert's cover. onCreateHolder builds that view in code, with no layout
 * file. The constructor list and later lists from setList are handed to BannerAdapter, which
 * drives onBindView for each page.
 */
package com.obvera.teacher.home

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.teacher.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.adapter.BannerAdapter

class AdvertiseAdapter(val context: Context, var data: List<AdvertiseBean>) :
    BannerAdapter<AdvertiseBean, AdvertiseAdapter.BannerViewHolder>(data) {

    fun setList(list: List<AdvertiseBean>) {
        setDatas(list)
    }

    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    /**
     * The holder's ImageView is reused across pages, so each bind starts a new Glide load into it.
     */
    override fun onBindView(holder: BannerViewHolder, data: AdvertiseBean, position: Int, size: Int) {
        val options = RequestOptions()
            .placeholder(R.drawable.banner_bg)
            .error(R.drawable.banner_bg)
        // An empty or null cover loads the banner_bg drawable itself. The same drawable shows
        // while loading and on failure, so each path ends with some image on the page.
        Glide.with(context)
            .load(if (TextUtils.isEmpty(data.cover)) R.drawable.banner_bg else data.cover)
            .apply(options)
            .into(holder.imageView)
    }
}
