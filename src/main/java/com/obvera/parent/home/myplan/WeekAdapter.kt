/*
 * Binds each HealthClassBean to a round day chip that shows its name, styled as selected or
 * unselected according to isCheck.
 */
package com.obvera.parent.home.myplan

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.HealthClassBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WeekAdapter : BaseQuickAdapter<HealthClassBean, BaseViewHolder>(R.layout.adapter_week),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: HealthClassBean) {
        val tvWeekDay: TextView = holder.getView(R.id.tv_week_day)
        holder.setText(R.id.tv_week_day, item.name)
        // Both branches set the background and the text color, so a recycled chip never keeps
        // another item's styling; selected is a green circle with white text, unselected a white
        // circle in main_color.
        if (item.isCheck){
            tvWeekDay.setBackgroundResource(R.drawable.circle_green_bg)
            tvWeekDay.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            tvWeekDay.setBackgroundResource(R.drawable.circle_white_bg)
            tvWeekDay.setTextColor(ContextCompat.getColor(context, R.color.main_color))
        }
    }
}
