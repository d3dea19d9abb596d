/*
 * Binds each MotionTarget of a plan to one list row. The week index becomes a localized day word,
 * and the title, content and formatted duration are filled in. The completion label, week count
 * and dotted line are each shown or hidden on every bind, so a recycled row never keeps the
 * previous item's state.
 */
package com.obvera.parent.home.myplan

import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlanDetailAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_plan_detail),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        // numberToDayStr turns item.week into a day word; any value outside 1 to 7 leaves
        // tv_number empty.
        holder.setText(R.id.tv_number, numberToDayStr(item.week))
            .setText(R.id.tv_title, item.entryName)
            .setText(R.id.tv_content, item.data)
        //运动时长
        try {
            // Any exception from converting or formatting duration is caught, so the remaining
            // fields still bind. tv_time is then cleared so it shows no text from a recycled view.
            holder.setText(
                R.id.tv_time,
                CalendarUtils.ms2hms(
                    item.duration.toLong(),
                    context.getString(R.string.hour),
                    context.getString(R.string.minute),
                    context.getString(R.string.second)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            holder.setText(R.id.tv_time, "")
        }

        //完成情况
        if (item.completeDate == null) {
            holder.setVisible(R.id.tv_complete_status, true)
        } else if (item.completeDate == "") {
            holder.setVisible(R.id.tv_complete_status, true)
        } else {
            // Only a non-empty completeDate reaches this branch; setGone removes the completion
            // label from the layout entirely, while a null or "" date shows it.
            holder.setGone(R.id.tv_complete_status, true)
        }
        //周数
        if (item.num > 0) {
            holder.setVisible(R.id.tv_week, true)
            // String.format fills the week_num resource with item.num, so for num = 3 the label
            // gets 3 as its argument.
            holder.setText(R.id.tv_week, String.format(context.getString(R.string.week_num), item.num))
        } else {
            // A zero or negative num hides the week label rather than showing a count.
            holder.setGone(R.id.tv_week, true)
        }
        //移动线
        if (item.redLineCut) {
            // redLineCut alone decides whether dotted_line is drawn for this row.
            holder.setVisible(R.id.dotted_line, true)
        } else {
            holder.setGone(R.id.dotted_line, true)
        }
    }

    /**
     * Values 1 to 6 map to their numeral strings, while 7 maps to R.string.day instead of a
     * seventh numeral; every other value returns "".
     */
    private fun numberToDayStr(number: Int): String {
        return when (number) {
            1 -> {
                context.getString(R.string.one)
            }
            2 -> {
                context.getString(R.string.two)
            }
            3 -> {
                context.getString(R.string.three)
            }
            4 -> {
                context.getString(R.string.four)
            }
            5 -> {
                context.getString(R.string.five)
            }
            6 -> {
                context.getString(R.string.six)
            }
            7 -> {
                context.getString(R.string.day)
            }
            else -> {
                ""
            }
        }
    }

}
