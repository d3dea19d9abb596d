/*
 * Binds each TaskManageBean into the adapter_task_manage row layout for a list that can load more
 * pages. convert parses the three "yyyy-MM-dd HH:mm:ss" date strings to epoch seconds, shows their
 * date parts, and picks which buttons appear and how they look from the status string "0" to "3".
 * getTimeLeft turns the end time into a countdown label measured against the device clock at bind
 * time.
 */
package com.obvera.teacher.home.task

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.TaskManageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TaskManageAdapter : BaseQuickAdapter<TaskManageBean, BaseViewHolder>(R.layout.adapter_task_manage),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TaskManageBean) {
        // date2ms yields milliseconds, so each value is divided by 1000 because both s2Date and
        // getTimeLeft are given seconds here.
        val createDate = CalendarUtils.date2ms(item.createDate, "yyyy-MM-dd HH:mm:ss") / 1000
        val startDate = CalendarUtils.date2ms(item.startDate, "yyyy-MM-dd HH:mm:ss") / 1000
        val endDate = CalendarUtils.date2ms(item.endDate, "yyyy-MM-dd HH:mm:ss") / 1000
        // The completion label shows only for status "2" or "3", and the delete icon only for
        // status "0".
        holder.setText(R.id.date_tv, CalendarUtils.s2Date(createDate, "yyyy-MM-dd"))
            .setText(R.id.completed_tv, context.getString(R.string.completion) + (item.completionRatio ?: ""))
            .setGone(R.id.completed_tv, item.status != "2" && item.status != "3")
            .setGone(R.id.delete_img, item.status != "0")
            .setText(R.id.work_type_tv, item.taskName ?: "")
            .setText(R.id.class_name_tv, item.className ?: "")
            .setText(R.id.time_des_tv, getTimeLeft(context, endDate))
            .setText(R.id.work_name_tv, item.name ?: "")
            .setText(R.id.work_start_date_tv, CalendarUtils.s2Date(startDate, "yyyy-MM-dd"))
            .setText(R.id.work_end_date_tv, CalendarUtils.s2Date(endDate, "yyyy-MM-dd"))

        val cancelTv = holder.getView<TextView>(R.id.cancel_tv)

        val editAssignmentTv = holder.getView<TextView>(R.id.edit_assignment_tv)
        // Row holders are reused, so each handled status sets the edit button's background, text
        // and colour, and sets the cancel button's visibility.
        when (item.status) {
            "0" -> {
                editAssignmentTv.background = ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two)
                editAssignmentTv.text = context.getString(R.string.publish)
                editAssignmentTv.setTextColor(ContextCompat.getColor(context,R.color.white))
                cancelTv.visibility = View.GONE
            }
            "1" -> {
                editAssignmentTv.background = ContextCompat.getDrawable(context, R.drawable.unpublish_bg)
                editAssignmentTv.text = context.getString(R.string.unpublish)
                editAssignmentTv.setTextColor(ContextCompat.getColor(context,R.color.teacher_main_color))
                cancelTv.visibility = View.GONE
            }
            "2" -> {
                editAssignmentTv.background = ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two)
                editAssignmentTv.text = context.getString(R.string.view_task)
                editAssignmentTv.setTextColor(ContextCompat.getColor(context,R.color.white))
                // Status "2" is the only case that shows the second button, styled like the status
                // "1" unpublish button.
                cancelTv.text = context.getString(R.string.unpublish)
                cancelTv.background = ContextCompat.getDrawable(context, R.drawable.unpublish_bg)
                cancelTv.setTextColor(ContextCompat.getColor(context,R.color.teacher_main_color))
                cancelTv.visibility = View.VISIBLE
            }
            "3" -> {
                editAssignmentTv.background = ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two)
                editAssignmentTv.text = context.getString(R.string.view_task)
                editAssignmentTv.setTextColor(ContextCompat.getColor(context,R.color.white))
                cancelTv.visibility = View.GONE
            }
        }
    }


    private fun getTimeLeft(context: Context, endDate: Long): String {
        // Both operands are in seconds; an end time 7200 s ahead gives left = 7200, which falls in
        // the hours branch and shows 2.
        val left = endDate - System.currentTimeMillis() / 1000

        return if (left > 0) {
            // Under a minute is shown as 1 minute rather than 0.
            if (left in 1..59) {
                String.format(context.getString(R.string.end_time_des), String.format(context.getString(R.string.minutes_des), "1"))
            } else if (left in 60..3599) {
                // Integer division truncates, so 3599 s shows 59 minutes.
                String.format(context.getString(R.string.end_time_des), String.format(context.getString(R.string.minutes_des), (left / 60).toString()))
            } else if (left in 3600..86399) {
                String.format(context.getString(R.string.end_time_des), String.format(context.getString(R.string.hour_des), (left / 3600).toString()))
            } else {
                // From 86400 s up, whole days are shown, so 172799 s shows 1 day.
                String.format(context.getString(R.string.end_time_des), String.format(context.getString(R.string.day_des), (left / (3600 * 24)).toString()))
            }

        } else {
            // A left of 0 or less means the end time has passed, so the fixed over text is shown.
            context.getString(R.string.over)
        }
    }

}
