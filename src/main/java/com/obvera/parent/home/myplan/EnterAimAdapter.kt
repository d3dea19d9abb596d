/*
 * Binds each MotionTarget to an editable row titled with its name, with a hint built from a prompt
 * string, the name and the unit in parentheses.
 */
package com.obvera.parent.home.myplan

import android.widget.EditText
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EnterAimAdapter:BaseQuickAdapter<MotionTarget,BaseViewHolder>
    (R.layout.adapter_enter_aim),LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        // The field is emptied on each bind, so text typed into a row does not carry over to the
        // item that row shows next.
        holder.setText(R.id.data_et,"")
        if (!item.name.isNullOrBlank()){
            holder.setText(R.id.tv_title,item.name?:"")
            holder.getView<EditText>(R.id.data_et).hint = context.getString(R.string.please_write)+item.name+"(${item.unit})"
        }
    }

}
