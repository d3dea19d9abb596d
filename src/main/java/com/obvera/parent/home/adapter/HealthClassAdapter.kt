/*
 * Binds each HealthClassBean to a health-class row. It loads the cover with Glide, shows a view
 * count only for entries not yet enrolled, and shows the divider only under the last row;
 * BaseQuickAdapter calls convert once per bound row and supplies context and data.
 */
package com.obvera.parent.home.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.obvera.parent.R
import com.obvera.parent.network.bean.HealthClassBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 健康课堂适配器
 */
class HealthClassAdapter :
    BaseQuickAdapter<HealthClassBean, BaseViewHolder>(R.layout.adapter_parent_health_class_item) {
    override fun convert(holder: BaseViewHolder, item: HealthClassBean) {
        val health_class_img: ImageView = holder.getView(R.id.health_class_img)

        val options: RequestOptions = RequestOptions()
        // A null or empty cover loads the white color resource instead of a URL.
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.cover)) item.cover else R.color.white)
            .apply(options)
            .into(health_class_img)


        // An enrollNumber of 0 or more counts as enrolled and hides watch_tv; -1 or below shows
        // the watch text with seeSum, or "0" when seeSum is null.
        item.enrollNumber.let {
            //证明已经报名了
            if (it > -1) {
                holder.setGone(R.id.watch_tv, true)
            } else {
                holder.setVisible(R.id.watch_tv, true)
                holder.setText(
                    R.id.watch_tv,
                    String.format(
                        context.getString(R.string.watch),
                        "${item.seeSum ?: "0"}"
                    )
                )
            }
        }
        val mLineView = holder.getView<View>(R.id.view_line)
        // The line shows only when the position equals data.size - 1, so with 5 items only
        // position 4 shows it.
        if (holder.adapterPosition == data.size - 1) {
            mLineView.visibility = View.VISIBLE
        } else {
            mLineView.visibility = View.GONE
        }
    }
}
