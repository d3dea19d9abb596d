/*
 * Binds each MotionTarget to an input row: name and unit as labels, plus an EditText limited to
 * decimal numbers whose hint places name into the please_enter_des format string.
 */
package com.obvera.parent.home.adapter

import android.text.InputType
import android.widget.EditText
import com.obvera.commonui.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TaskTargetAdapter :
    BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_task_target) {
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        holder.setText(R.id.tv_target_title, item.name).setText(R.id.tv_unit, item.unit)

        val et_target = holder.getView<EditText>(R.id.et_target)
        // The number class with the decimal flag limits input to digits and a decimal point;
        // nothing in convert reads the typed value back.
        et_target.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        et_target.hint = String.format(context.getString(R.string.please_enter_des), item.name)
    }
}
