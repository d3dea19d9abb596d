/*
 * Shows each Parent as one adapter_family_profile row holding its relation and phone, with an
 * empty string in place of either value when it is null.
 */
package com.obvera.teacher.mine

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.Parent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FamilyNumberAdapter : BaseQuickAdapter<Parent, BaseViewHolder>(R.layout.adapter_family_profile) {

    override fun convert(holder: BaseViewHolder, item: Parent) {
        holder.setText(R.id.tv_relation, item.relation ?: "")
            .setText(R.id.tv_phone, item.phone ?: "")
    }
}
