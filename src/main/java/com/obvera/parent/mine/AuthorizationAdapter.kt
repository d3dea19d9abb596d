/*
 * Binds each StoreBean to a row: its name, its categories joined by spaces, and a checkbox whose
 * visibility and state come from the bean's selection flags.
 */
package com.obvera.parent.mine

import android.view.View
import android.widget.CheckBox
import com.obvera.parent.R
import com.obvera.parent.network.bean.StoreBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AuthorizationAdapter :
    BaseQuickAdapter<StoreBean, BaseViewHolder>(R.layout.adapter_authorization), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: StoreBean) {
        holder.setText(R.id.tv_name, item.name)
        if (item.msStoreEmpowerList.isNotEmpty()) {
            val sb = StringBuilder()
            item.msStoreEmpowerList.forEach {
                // Each name gets a trailing space, e.g. A and B give "A B ".
                sb.append(it.categoryName + " ")
            }
           holder.setText(R.id.tv_type,sb.toString())
        } else {
            // Cleared so a reused row does not keep another store's types.
            holder.setText(R.id.tv_type, "")
        }
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        if (item.canSelect) {
            cbSelect.visibility = View.VISIBLE
        } else {
            cbSelect.visibility = View.GONE
        }
        // Set on every bind so a reused row shows this bean's check.
        cbSelect.isChecked = item.isChecked

    }
}
