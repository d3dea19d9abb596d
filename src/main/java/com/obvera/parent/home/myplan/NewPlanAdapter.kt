/*
 * Binds a PlanBean template to a row of adapter_new_plan, showing its name, its duration with a
 * minutes suffix when present, and a rounded cover image loaded by Glide.
 */
package com.obvera.parent.home.myplan

import android.text.TextUtils
import android.widget.ImageView
import com.obvera.commonutils.utils.RoundTransform
import com.obvera.parent.R
import com.obvera.parent.network.bean.PlanBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NewPlanAdapter: BaseQuickAdapter<PlanBean, BaseViewHolder>(R.layout.adapter_new_plan), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PlanBean) {
        holder.setText(R.id.plan_title,item.name?:"")
        // Duration is shown as the number followed by the minutes string, and plan_time is made
        // visible only when a duration exists.
        if(item.duration != null){
            holder.setVisible(R.id.plan_time,true)
            holder.setText(R.id.plan_time,item.duration.toString() + context.getString(R.string.minutes))
        }
        val imageView:ImageView = holder.getView(R.id.iv_plan)
        // A null or empty cover falls back to the bg_plan_shadow drawable, and either source is
        // rounded by RoundTransform(100).
        Glide.with(context)
                .load(if (!TextUtils.isEmpty(item.cover)) item.cover else R.drawable.bg_plan_shadow)
                .apply(RequestOptions.bitmapTransform(RoundTransform(100)))
                .into(imageView)

    }
}
