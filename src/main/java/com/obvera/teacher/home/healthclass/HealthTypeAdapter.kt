/*
 * Binds each health category to a tab item, showing its title (blank when null) and showing the
 * underline only when isCheck is true, as set by HealthClassActivity.checkTab.
 */
package com.obvera.teacher.home.healthclass

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.HealthTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HealthTypeAdapter :
    BaseQuickAdapter<HealthTypeBean, BaseViewHolder>(R.layout.adapter_health_type_item) {
    override fun convert(holder: BaseViewHolder, item: HealthTypeBean) {
        holder.setText(R.id.tab_tv, item.title ?: "")
            .setVisible(R.id.tab_line, item.isCheck)
    }
}
