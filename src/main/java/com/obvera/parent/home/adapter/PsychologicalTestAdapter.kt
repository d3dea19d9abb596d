/*
 * Binds each ParentManageBean in a load-more list to a task row. Its status label, colors, button
 * text and time line depend on the numeric status: 2 is in progress and 3 is completed. The
 * start/end time block is always hidden, and the completion time and status views are always
 * shown.
 */
package com.obvera.parent.home.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.ParentManageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PsychologicalTestAdapter :
    BaseQuickAdapter<ParentManageBean, BaseViewHolder>(R.layout.adapter_my_task),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ParentManageBean) {
        holder.setText(R.id.tv_name, item.name ?: "").setText(R.id.tv_type, item.typeName ?: "")

        val tv_button: TextView = holder.getView(R.id.tv_button)
        val ll_start_end_time: LinearLayout = holder.getView(R.id.ll_start_end_time)
        val tv_complete_time: TextView = holder.getView(R.id.tv_complete_time)
        val tv_complete_status: TextView = holder.getView(R.id.tv_complete_status)
        // These visibilities are reset on every bind, before the status switch, so every row
        // starts from the same layout state.
        ll_start_end_time.visibility = View.GONE
        tv_complete_time.visibility = View.VISIBLE
        tv_complete_status.visibility = View.VISIBLE
        // status must be non-null because of the !!. A value other than 2 or 3 matches neither
        // branch, so the label, colors, button and time text keep whatever the recycled view last
        // showed.
        when (item.status!!.toInt()) {
            2 -> {
                //进行中
                tv_complete_status.text = context.getString(R.string.doing)
                tv_button.text = "开始测试"
                tv_complete_status.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.green_2
                    )
                )
                tv_complete_status.setBackgroundResource(R.drawable.green_bg)
                if (item.createDate != null) {
                    // Rows in progress show createDate labeled as accumulated time, or empty text
                    // when it is null.
                    tv_complete_time.text = "累计时间 ${item.createDate}"
                } else {
                    tv_complete_time.text = ""
                }
            }
            3 -> {
                tv_complete_status.text = context.getString(R.string.completed)
                tv_button.text = "查看报告"
                tv_complete_status.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.blue_5
                    )
                )
                tv_complete_status.setBackgroundResource(R.drawable.blue_bg)
                // Completed rows show endDate as the completion deadline, or empty text when it is
                // null.
                if (item.endDate != null) {
                    tv_complete_time.text = "完成截止时间 ${item.endDate}"
                } else {
                    tv_complete_time.text = ""
                }
            }
        }
    }
}
