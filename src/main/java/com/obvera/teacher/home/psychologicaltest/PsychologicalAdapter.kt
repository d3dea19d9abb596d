/*
 * Binds each PsychologicalBean to one adapter_psychological row in a paged list (LoadMoreModule).
 * For each row, convert shortens the creation timestamp to its day and fills the text labels. It
 * then chooses the action button's look and text from the status string: "0" shows publish, "1"
 * shows unpublish, and "2" and "3" show view report. Status also decides whether the delete icon
 * and the preview button are shown.
 */
package com.obvera.teacher.home.psychologicaltest

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.PsychologicalBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PsychologicalAdapter : BaseQuickAdapter<PsychologicalBean, BaseViewHolder>
    (R.layout.adapter_psychological), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PsychologicalBean) {
        // date2ms parses the full timestamp into milliseconds. Dividing by 1000 gives the seconds
        // that s2Date expects, so the row shows only the "yyyy-MM-dd" part.
        val createTime = CalendarUtils.date2ms(item.createDate, "yyyy-MM-dd HH:mm:ss") / 1000
        val createDate = CalendarUtils.s2Date(createTime, "yyyy-MM-dd")
        // setGone hides the delete icon for every status except exactly "0", including a null
        // status.
        holder.setText(R.id.date_tv, createDate).setGone(R.id.delete_img, item.status != "0")
            .setText(R.id.test_type_tv, item.typeName ?: "")
            .setText(R.id.class_name_tv, "${item.gradeName ?: ""}${item.className ?: ""}")
            .setText(R.id.test_name_tv, item.name ?: "")
            .setText(R.id.test_paper_name_tv, item.testPaperName ?: "")
        val editTestTv = holder.getView<TextView>(R.id.edit_test_tv)
        val previewTestTv = holder.getView<TextView>(R.id.preview_test_tv)
        // The preview text is set on every bind because row views are recycled between items.
        previewTestTv.text = context.getString(R.string.preview)
//        1. 已发布
//        2. 进行中
//        3. 已结束
        when (item.status) {
            "0" -> {
                editTestTv.background =
                    ContextCompat.getDrawable(context, R.drawable.skip_btn_bg)
                editTestTv.text = context.getString(R.string.publish)
                editTestTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            "1" -> {
                editTestTv.background =
                    ContextCompat.getDrawable(context, R.drawable.unpublish_bg)
                editTestTv.text = context.getString(R.string.unpublish)
                editTestTv.setTextColor(ContextCompat.getColor(context, R.color.teacher_main_color))
            }
            "2" -> {
                // Statuses "2" and "3" share the same white report button and differ only in
                // preview visibility below.
                editTestTv.background =
                    ContextCompat.getDrawable(context, R.drawable.skip_btn_bg)
                editTestTv.text = context.getString(R.string.view_report)
                editTestTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            "3" -> {
                editTestTv.background =
                    ContextCompat.getDrawable(context, R.drawable.skip_btn_bg)
                editTestTv.text = context.getString(R.string.view_report)
                editTestTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            else -> {

            }
        }
        // Both branches are needed because a recycled row may carry the previous item's
        // visibility. INVISIBLE keeps the button's space, so rows stay aligned.
        if (item.status == "3") {

            previewTestTv.visibility = View.INVISIBLE
        } else {
            previewTestTv.visibility = View.VISIBLE
        }
    }

}
