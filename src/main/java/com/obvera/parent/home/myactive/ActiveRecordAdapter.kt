/*
 * Binds each ActiveRecordBean to an adapter_active_record row. Missing dates show as empty text,
 * and a missing name or content falls back to fixed placeholder labels.
 */
package com.obvera.parent.home.myactive

import com.obvera.parent.R
import com.obvera.parent.network.bean.ActiveRecordBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ActiveRecordAdapter:BaseQuickAdapter<ActiveRecordBean, BaseViewHolder>
    (R.layout.adapter_active_record),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ActiveRecordBean) {
        holder.setText(R.id.tv_endtime,item.endDate?:"")
            .setText(R.id.tv_starttime,item.startDate?:"")
            .setText(R.id.tv_active_name,item.name?:"活动名称")
            .setText(R.id.tv_content,item.motionName?:"内容")
            .setText(R.id.tv_price,if (item.money == null)"￥0.00" else "￥${item.money}")
    }

}
