/*
 * Binds HealthClassBean rows to adapter_my_task, showing the name and dates with empty text for
 * nulls, plus a fixed button caption.
 */
package com.obvera.parent.home.myactive

import com.obvera.parent.R
import com.obvera.parent.network.bean.HealthClassBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyActiveAdapter: BaseQuickAdapter<HealthClassBean, BaseViewHolder>
    (R.layout.adapter_my_task),LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: HealthClassBean) {
        holder.setText(R.id.tv_name,item.name?:"")
            .setText(R.id.tv_starttime,item.startDate?:"")
            .setText(R.id.tv_endtime,item.endDate?:"")
            .setText(R.id.tv_button,"查看详情")
            .setText(R.id.tv_type,item.motionName)
    }

}
