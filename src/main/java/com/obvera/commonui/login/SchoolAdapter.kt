/*
 * Binds SchoolBean rows into adapter_school for a list that supports load-more. A checked item
 * shows its check mark on a green background, and other items hide the mark on white. The address
 * line uses addr when it has text, and otherwise joins the location parts.
 */
package com.obvera.commonui.login

import android.widget.LinearLayout
import com.obvera.commonui.R
import com.obvera.commonui.network.bean.SchoolBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SchoolAdapter : BaseQuickAdapter<SchoolBean, BaseViewHolder>(R.layout.adapter_school), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SchoolBean) {
        val llParent = holder.getView<LinearLayout>(R.id.ll_parent)
        if (item.isChecked) {
            holder.setVisible(R.id.fl_check, true)
            llParent.setBackgroundResource(R.color.green_e)
        } else {
            // Uses setGone instead of hiding, so the check area takes no space on unchecked rows.
            holder.setGone(R.id.fl_check, true)
            llParent.setBackgroundResource(R.color.white)
        }
        holder.setText(R.id.tv_school, item.schoolName)
        // If addr is blank, province, city, county and towns are joined in that order with no
        // separator, and blank parts are skipped. For example, province "A", a blank city and
        // county "C" give "AC". If all parts are blank, the address is an empty string.
        if (item.addr.isNotBlank()) {
            holder.setText(R.id.tv_address, item.addr)
        } else {
            var address = ""
            if (!item.province.isNullOrBlank()) {
                address += item.province
            }
            if (!item.city.isNullOrBlank()) {
                address += item.city
            }
            if (!item.county.isNullOrBlank()) {
                address += item.county
            }
            if (!item.towns.isNullOrBlank()) {
                address += item.towns
            }
            holder.setText(R.id.tv_address, address)
        }
    }
}
