/*
 * Binds each SportStaticListBean row to its name, with null shown as empty, and to a button label.
 * The label is the scope text when it is non-blank. A null, empty or whitespace-only scope falls
 * back to the enter_results string.
 */
package com.obvera.teacher.mine

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.SportStaticListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyStudentEnterAdapter : BaseQuickAdapter<SportStaticListBean, BaseViewHolder>(R.layout.adapter_my_student_enter_item) {
    override fun convert(holder: BaseViewHolder, item: SportStaticListBean) {
        holder.setText(R.id.tv_name, if(item.name != null) item.name else "")

        val scope = item.scope
        if(scope.isNullOrBlank()){
            holder.setText(R.id.btn_connect, context.getString(R.string.enter_results))
        } else {
            holder.setText(R.id.btn_connect, scope ?: "")
        }

    }
}
