package com.obvera.commonui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.R
import com.obvera.commonui.network.bean.AdvertiseBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.adapter.BannerAdapter

/**
 * 广告
 */
class AdvertiseAdapter(val context: Context,var data:MutableList<AdvertiseBean>):
    BannerAdapter<AdvertiseBean,AdvertiseAdapter.BannerViewHolder>(data){


    /**
     * The holder's root view is the ImageView itself, so no layout is inflated for a banner page.
     */
    inner class BannerViewHolder(var imageView: ImageView):RecyclerView.ViewHolder(imageView){}

    fun setList(list:MutableList<AdvertiseBean>){
        setDatas(list)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        // The image fills the whole banner page. CENTER_CROP scales it to cover the page and trims
        // whatever overflows.
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType= ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(
        holder: BannerViewHolder,
        data: AdvertiseBean,
        position: Int,
        size: Int
    ) {
        val options = RequestOptions()
        // A null or empty cover loads the launcher icon instead, so a page is never left blank.
        Glide.with(context).load(if(TextUtils.isEmpty(data.cover))
            R.drawable.ic_launcher else data.cover).apply(options).into(holder.imageView)

    }

}
