/*
 * Binds each MotionTarget into a name/value row whose value field behaves according to the item's
 * name. The sport-project row is read-only with an arrow, and the duration row is read-only with a
 * button. Every other row accepts decimal numbers, with a hint that includes the unit. Gravity,
 * colours, margin, background and input type are set on every bind because rows are recycled.
 */
package com.obvera.parent.home.myplan

import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExerciseAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_content_detail),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        val tvDetail = holder.getView<TextView>(R.id.tv_detail)
        val llParent = holder.getView<LinearLayout>(R.id.ll_parent)
        val etValue = holder.getView<EditText>(R.id.et_value)
        etValue.setGravity(Gravity.START)
        etValue.setTextColor(ContextCompat.getColor(context, R.color.gray_a))
        tvDetail.setTextColor(ContextCompat.getColor(context, R.color.gray_6))
        setMargins(llParent, 0, 0, 0, 3)
        llParent.setBackgroundResource(R.color.white)
        holder.setText(R.id.tv_name, item.name)
        // Resets the input type before the branches so a recycled row does not keep a previous
        // row's numeric type.
        etValue.inputType = InputType.TYPE_CLASS_TEXT
        if (item.name == context.getString(R.string.sport_project)) {
            holder.setVisible(R.id.iv_arrow,true)
            holder.setGone(R.id.iv_button,true)
            etValue.setText(item.data)
            etValue.keyListener = null
        } else if(item.name == context.getString(R.string.duration)){
            holder.setVisible(R.id.iv_button,true)
            holder.setGone(R.id.iv_arrow,true)
            etValue.keyListener = null
            etValue.hint = ""
        } else {
            holder.setGone(R.id.iv_button,true)
            holder.setGone(R.id.iv_arrow,true)
            etValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // For example, name "Weight" and unit "kg" give the please_write string followed by
            // "Weight（kg）".
            etValue.hint = context.getString(R.string.please_write) + item.name + "（" + item.unit + "）"
        }
        // Only non-blank data is shown. Null or blank data clears the field.
        if (item.data != null) {
            if (item.data.isNotBlank()) {
                holder.setText(R.id.et_value, item.data)
            } else {
                holder.setText(R.id.et_value, "")
            }
        } else {
            holder.setText(R.id.et_value, "")
        }
    }

    /**
     * Margins are in pixels and are applied only when the view's layout params support them;
     * otherwise nothing changes. A 3 px bottom margin separates rows.
     */
    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }
}
