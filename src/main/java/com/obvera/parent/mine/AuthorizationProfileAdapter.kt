/*
 * Binds each MotionTarget as a read-only label and value row. The label comes from name, the value
 * text comes from data when it isn't blank, and an arrow marks rows that the activity lets the
 * user tap. Each bind also resets the row's margins and white background, and the layout's
 * EditText is always disabled, so values are never typed in here.
 */
package com.obvera.parent.mine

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

class AuthorizationProfileAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_content_detail), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        val tvDetail = holder.getView<TextView>(R.id.tv_detail)
        val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
        val ll_parent = holder.getView<LinearLayout>(R.id.ll_parent)
        val edit: EditText = holder.getView(R.id.et_value)
        // Applies a 3-pixel bottom margin on every bind; setMargins takes raw pixels, not dp.
        setMargins(ll_parent, 0, 0, 0, 3)
        ll_parent.setBackgroundResource(R.color.white)
        holder.setText(R.id.tv_name, item.name)
        ivArrow.visibility = View.VISIBLE
        tvDetail.visibility = View.VISIBLE
        // When data is null or blank, the text and color of tvDetail are left untouched.
        if (!item.data.isNullOrBlank()) {
            tvDetail.text = item.data
            tvDetail.setTextColor(ContextCompat.getColor(context, R.color.gray_7))
        }
        edit.isEnabled = false
        // canEdit == 1 hides the arrow, in line with the activity, which ignores taps on such
        // rows.
        if (item.canEdit == 1){
            ivArrow.visibility = View.GONE
        }
    }

    /**
     * 设置边距
     * @param v 视图
     * @param l 左边距
     * @param t 上边距
     * @param r 右边距
     * @param b 下边距
     */
    private fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        // Layout params of any other type are left unchanged and no layout pass is requested.
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }
}
