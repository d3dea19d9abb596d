/*
 * Binds each physical exam record to one list row and supports paged loading through
 * LoadMoreModule. The status string decides the delete icon, the edit button's label and whether
 * the end button shows. The category string separately sets the type badge's text, colour and
 * background and the end button's label.
 */
package com.obvera.teacher.home.exam

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.PhysicalExamBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PhysicalExamAdapter : BaseQuickAdapter<PhysicalExamBean, BaseViewHolder>(R.layout.adapter_physical_exam),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PhysicalExamBean) {
        // createDate is converted to a Long and formatted as a year-month-day date. The setters
        // can be chained because each one returns the holder.
        holder.setText(R.id.date_tv,CalendarUtils.s2Date(item.createDate.toLong(),"yyyy-MM-dd"))
            .setGone(R.id.delete_img,item.status != "1")
            .setText(R.id.exam_type_tv,item.motionName ?: "")
            .setText(
                R.id.class_name_tv,"${item.gradeName ?: ""}${item.className ?: ""}"
            )
            .setText(R.id.exam_name_tv,item.name ?:"")
            .getView<TextView>(R.id.edit_tv).apply {
                background = ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two)
                // Statuses "1" and "2" both label the button with the input-data string, and "3"
                // with the view-grades string.
                when (item.status) {
                    "1" -> {
                        text = context.getString(R.string.input_data)
                    }
                    "2" -> {
                        text = context.getString(R.string.input_data)
                    }
                    "3" -> {
                        text = context.getString(R.string.view_grades)
                    }
                }
            }
        if (!TextUtils.isEmpty(item.motionCategory)) {
            // Only category "1", "2" or "3" changes the badge and the end button text; an empty or
            // null category skips this block.
            when (item.motionCategory) {
                "1" -> {
                    holder.setText(R.id.tv_type, "考试")
                    holder.setTextColor(R.id.tv_type, Color.parseColor("#FF4141"))
                    holder.setBackgroundResource(R.id.tv_type, R.drawable.shape_r3_ffffd5d5)
                    holder.setText(R.id.end_tv, "结束考试")
                }
                "2" -> {
                    holder.setText(R.id.tv_type, "训练")
                    holder.setTextColor(R.id.tv_type, Color.parseColor("#FF813F"))
                    holder.setBackgroundResource(R.id.tv_type, R.drawable.shape_r3_fff3eb)
                    holder.setText(R.id.end_tv, "结束训练")
                }
                "3" -> {
                    holder.setText(R.id.tv_type, "比赛")
                    holder.setTextColor(R.id.tv_type, Color.parseColor("#116EFF"))
                    holder.setBackgroundResource(R.id.tv_type, R.drawable.shape_r3_e6f0ff)
                    holder.setText(R.id.end_tv, "结束比赛")
                }
            }
        }
        // The end button is visible only for status "2", so the label set above appears only for
        // that status.
        if(item.status == "2"){
            holder.setVisible(R.id.end_tv,true)
        }else{
            holder.setGone(R.id.end_tv,true)
        }
    }
}
