/*
 * Binds one row of the expert record list from the same order bean the order list uses, showing
 * only a round avatar, the expert name and the creation date.
 */
package com.obvera.parent.home.expert

import android.widget.ImageView

import com.obvera.parent.R
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpertRecordListAdapter : BaseQuickAdapter<ExpertOrderListBean, BaseViewHolder>(R.layout.adapter_record_list),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExpertOrderListBean) {
        val imgHead = holder.getView<ImageView>(R.id.iv_head)
        // The default icon serves as both placeholder and error image, so a missing or failed head
        // URL still shows it. A null name or date becomes empty text.
        val options1: RequestOptions =
            RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.icon_image_default)
                .error(R.drawable.icon_image_default)
        Glide.with(context)
            .load(item.headUrl ?: "")
            .apply(options1)
            .into(imgHead)
        holder.setText(R.id.tv_name, item.name ?: "")
            .setText(R.id.tv_time, item.createDate ?: "")
    }

}
