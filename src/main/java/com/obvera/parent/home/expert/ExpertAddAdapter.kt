/*
 * Binds each MotionTarget to a read-only detail row showing its name and data value, in a list
 * adapter that also supports load-more paging. Rows are recycled, so convert resets margins,
 * background and visibility on every bind before it applies per-item state.
 */
package com.obvera.parent.home.expert

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpertAddAdapter: BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_content_detail),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        val tvContent = holder.getView<TextView>(R.id.tv_detail)
        val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
        val llParent = holder.getView<LinearLayout>(R.id.ll_parent)
        val etContent = holder.getView<EditText>(R.id.et_value)

        // A 3 px bottom margin separates rows. setMargins does nothing when the row's layout
        // params are not margin params.
        setMargins(llParent,0,0,0,3)
        llParent.setBackgroundResource(R.color.white)
        holder.setText(R.id.tv_name, item.name)

        // Visibility is restored on every bind because a recycled row may have had its arrow
        // hidden by the branch below.
        ivArrow.visibility = View.VISIBLE
        tvContent.visibility = View.VISIBLE

        // A blank or null data value clears the text.
        if (!item.data.isNullOrBlank()) {
            tvContent.text = item.data
            tvContent.setTextColor(ContextCompat.getColor(context!!,R.color.gray_7))
        } else {
            tvContent.text = ""
        }
        etContent.isEnabled = false
        // Only items with both showType 1 and canEdit 1 lose the arrow. The field stays disabled
        // either way.
        if (item.showType == 1 && item.canEdit == 1) {
            etContent.isEnabled = false
            ivArrow.visibility = View.GONE
        }


    }

    private fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }
}
