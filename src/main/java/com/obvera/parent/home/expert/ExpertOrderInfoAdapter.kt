/*
 * Binds one label/value detail row of an order; ExpertOrderListAdapter builds these rows for each
 * order and nests them inside each order card. Besides setting the two texts, it bolds the fee and
 * income values, can give the label a fixed width, and shows a styled action button only on rows
 * whose showBtn is set.
 */
package com.obvera.parent.home.expert

import android.graphics.Typeface
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvera.parent.R
import com.obvera.parent.network.bean.ExpertOrderInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpertOrderInfoAdapter : BaseQuickAdapter<ExpertOrderInfoBean, BaseViewHolder>(R.layout.adapter_expert_order_info),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExpertOrderInfoBean) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_data, item.data)
        // Fee and income rows are shown in bold black
        if (item.width.isNullOrBlank() && (item.name.contains("就诊费用") || item.name.contains("专家收益"))) {
            holder.getView<TextView>(R.id.tv_data)
                .apply {
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(ContextCompat.getColor(this@ExpertOrderInfoAdapter.context, R.color.black))
                }
        }
        // A non-blank width must be a plain integer string, because toInt throws otherwise. It is
        // applied to the label in pixels.
        if (!item.width.isNullOrBlank()) {
            holder.getView<TextView>(R.id.tv_name).apply {
                width = item.width!!.toInt()
            }
        }
        val btnConfirm = holder.getView<Button>(R.id.btn_confirm)
        if (item.showBtn) {
            holder.setVisible(R.id.btn_confirm, true)
            btnConfirm.text = item.btnTitle
            // The button title is compared to the localized delete string. The delete title gets
            // the outlined style, and every other title gets the filled style.
            if (item.btnTitle == context.getString(R.string.delete)) {
                btnConfirm.setBackgroundResource(R.drawable.register_btn_bg)
                btnConfirm.setTextColor(ContextCompat.getColor(context, R.color.main_color))
            } else {
                btnConfirm.setBackgroundResource(R.drawable.selector_skip_btn)
                btnConfirm.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        } else {
            holder.setGone(R.id.btn_confirm, true)
        }
    }


}
