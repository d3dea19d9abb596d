/*
 * Binds each PhysicalEducationBean to an assignment card in a paged list. convert fills the dates,
 * counts and names, and uses the status string to pick which views show and how the action button
 * looks. getTimeLeft turns the end time into a "time left" label. Because it reads the clock when
 * the row is bound, the label is only as fresh as the last bind.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.PhysicalEducationBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PhysicalEducationAdapter :
    BaseQuickAdapter<PhysicalEducationBean, BaseViewHolder>(R.layout.adapter_physical_education),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PhysicalEducationBean) {
        // All three dates go through the same pattern; endDate also feeds the countdown label
        // below.
        holder.setText(
            R.id.date_tv,
            CalendarUtils.s2Date(item.createDate.toLong(), "yyyy-MM-dd")
        )
            .setText(
                R.id.completed_tv,
                context.getString(R.string.completion) + item.completeNum + "/" + item.countNum
            )
            .setGone(R.id.completed_tv, !(item.status == "3" || item.status == "4"))
            .setGone(R.id.delete_img, !(item.status == "1"))
            .setText(R.id.work_type_tv, item.motionName ?: "")
            .setText(R.id.class_name_tv, (item.gradeName ?: "") + (item.className ?: ""))
            .setText(
                R.id.time_des_tv,
                getTimeLeft(context, item.endDate.toLong())
            )
            .setText(R.id.work_name_tv, item.name ?: "")
            .setText(
                R.id.work_start_date_tv,
                CalendarUtils.s2Date(item.startDate.toLong(), "yyyy-MM-dd")
            )
            .setText(R.id.work_end_date_tv, CalendarUtils.s2Date(item.endDate.toLong(), "yyyy-MM-dd"))

        val editTv = holder.getView<TextView>(R.id.edit_assignment_tv)
        // "1" gets the publish style, "2" the unpublish style, and "3" or "4" the view-grades
        // style. Any other status leaves the button as it is.
        when (item.status) {
            "1" -> {
                editTv.background =
                    ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two)
                editTv.text = context.getString(R.string.publish)
                editTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            "2" -> {
                editTv.background = ContextCompat.getDrawable(context, R.drawable.unpublish_bg)
                editTv.text = context.getString(R.string.unpublish)
                editTv.setTextColor(ContextCompat.getColor(context, R.color.teacher_main_color))
            }
            "3", "4" -> {
                editTv.background =
                    ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two)
                editTv.text = context.getString(R.string.view_grades)
                editTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }
    }

    /**
     * endDate is read as seconds, since it is compared with the current time in milliseconds
     * divided by 1000.
     */
    private fun getTimeLeft(context: Context, endDate: Long): String {
        val sub = endDate - System.currentTimeMillis() / 1000
        var str = ""
        if (sub > 0) {
            // Any positive remainder under 60 seconds is rounded up to "1 minute", so a deadline
            // 30 seconds away still shows a minute.
            if (sub >= 1 && sub < 60) { //小于一分钟
                str = String.format(
                    context.getString(R.string.end_time_des),
                    String.format(context.getString(R.string.minutes_des), "" + 1)
                )
            } else if (sub >= 60 && sub < 3600) { //小于1小时
                // Integer division truncates: 150 seconds left gives 150 / 60 = 2 minutes.
                str = String.format(
                    context.getString(R.string.end_time_des),
                    String.format(context.getString(R.string.minutes_des), "" + sub / 60)
                )
            } else if (sub >= 3600 && sub < (24 * 3600)) {
                // For example, 5400 seconds gives 5400 / 3600 = 1 hour.
                str = String.format(
                    context.getString(R.string.end_time_des),
                    String.format(context.getString(R.string.hour_des), "" + sub / 3600)
                )
            } else {
                // This branch covers 86400 seconds or more: 90000 seconds gives 90000 / 86400 = 1
                // day.
                str = String.format(
                    context.getString(R.string.end_time_des),
                    String.format(context.getString(R.string.day_des), "" + sub / (24 * 3600))
                )
            }
        } else {
            // A deadline that is exactly now or already past shows the "over" text.
            str = context.getString(R.string.over)
        }
        return str
    }
}
