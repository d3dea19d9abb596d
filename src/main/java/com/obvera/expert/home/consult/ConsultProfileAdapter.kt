/*
 * Binds one label-and-value line of a consultation order. Money and income values are shown in
 * bold when the line has no width set, and person lines can show an order number from the id. A
 * line flagged for chat or for order detail makes its button visible, and a given width string
 * sets the label's width.
 */
package com.obvera.expert.home.consult

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.expert.R
import com.obvera.expert.network.bean.ExpertOrderInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ConsultProfileAdapter : BaseQuickAdapter<ExpertOrderInfoBean, BaseViewHolder>(
    R.layout.adapter_profile,
    null
),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExpertOrderInfoBean) {
        holder.setText(R.id.tv_name, item.name).setText(R.id.tv_data, item.data)
        val itemWidth = item.width
        // The bold styling is only applied when width is null or blank; income lines turn
        // main_color, overriding the black set for diagnose-money lines.
        if (itemWidth == null || itemWidth.isBlank()) {
            if (item.name.contains(context.getString(R.string.diagnose_money)) || item.name.contains(
                    context.getString(
                        R.string.expert_income
                    )
                )
            ) {
                val tvData = holder.getView<TextView>(R.id.tv_data)
                tvData.setTypeface(null, Typeface.BOLD)
                tvData.setTextColor(ContextCompat.getColor(context, R.color.black))
                if (item.name.contains(context.getString(R.string.expert_income))) {
                    tvData.setTextColor(ContextCompat.getColor(context, R.color.main_color))
                }
            }
        }
        val tvId =
            holder.getView<TextView>(R.id.tv_id)
        // The id view is only ever made visible here and never hidden; 1024 shows "NO.1024", and 0
        // or any other non-positive id except -1 shows "NO.".
        if (item.name.contains(context.getString(R.string.see_doctor_person)) && item.id != -1L) {
            tvId.visibility = View.VISIBLE
            if (item.id > 0)
                tvId.text =
                    "NO." +item.id
            else
                tvId.text = "NO."
        }

        val tvBtn =
            holder.getView<Button>(R.id.tv_btn)
        // The chat flag is checked first and keeps the layout's button text and style; the order
        // flag swaps in the detail text, white colour and selector background.
        if (item.isShowChatBtn) {
            tvBtn.visibility = View.VISIBLE
        } else if (item.isShowOrderBtn) {
            tvBtn.visibility = View.VISIBLE
            tvBtn.text = context.getString(R.string.consult_detail)
            tvBtn.setBackgroundResource(R.drawable.selector_skip_btn)
            tvBtn.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        // The width string is parsed as whole pixels for the label, e.g. "120" sets a width of
        // 120.
        if (itemWidth != null && !itemWidth.isBlank()) {
            val tvName = holder.getView<TextView>(R.id.tv_name)
            tvName.width = item.width.toInt()
        }
    }
}
