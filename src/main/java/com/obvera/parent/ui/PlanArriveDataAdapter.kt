/*
 * Binds each MotionTarget to a row with a title and an input field, and labels both from the
 * target's name.
 */
package com.obvera.parent.ui

import android.graphics.Typeface
import android.widget.EditText
import android.widget.TextView
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlanArriveDataAdapter:BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_enter_aim), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val editText = holder.getView<EditText>(R.id.data_et)
        // The hint is the localized prompt followed by the target name. The entered text is not
        // bound here; PlanArriveDataDialog reads it back from the row's data_et view.
        editText.hint = ""+context.getString(R.string.please_write)+item.name
        tvTitle.textSize = 18f
        tvTitle.setTypeface(null, Typeface.NORMAL)
        holder.setText(R.id.tv_title,item.name)
    }
}
