/*
 * Binds each HealthClassBean to a small icon cell built from adapter_option_item, the layout
 * OptionAdapter also uses: Glide loads the cover into option_img and title goes into option_tv.
 */
package com.obvera.parent.home.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.obvera.parent.R
import com.obvera.parent.network.bean.HealthClassBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 健康课堂四个小分类适配器
 */
class HealthClassTypeAdapter :
    BaseQuickAdapter<HealthClassBean, BaseViewHolder>(R.layout.adapter_option_item) {
    override fun convert(holder: BaseViewHolder, item: HealthClassBean) {
        val option_img: ImageView = holder.getView(R.id.option_img)

        val options: RequestOptions = RequestOptions()
        // A null or empty cover falls back to the white color resource.
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.cover)) item.cover else R.color.white)
            .apply(options)
            .into(option_img)

        holder.setText(R.id.option_tv, item.title)


    }
}
