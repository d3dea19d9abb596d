/*
 * Binds each FamilyNumberBean to a list row, putting the name and phone into their text views and
 * showing an empty string when either is null.
 */
package com.obvera.parent.mine

import com.obvera.parent.R
import com.obvera.parent.network.bean.FamilyNumberBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FamilyNumberAdapter :
    BaseQuickAdapter<FamilyNumberBean, BaseViewHolder>(R.layout.adapter_family_number_item) {
    override fun convert(holder: BaseViewHolder, item: FamilyNumberBean) {
        holder.setText(R.id.name_tv, item.name?: "")
            .setText(R.id.number_tv, item.phone?: "")
    }
}
