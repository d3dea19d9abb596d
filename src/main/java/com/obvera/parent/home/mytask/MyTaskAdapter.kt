/*
 * Binds each ParentManageBean to a task row with its name, creation date and end date, and picks
 * the action button label from completionStatus. Null text fields show as empty.
 */
package com.obvera.parent.home.mytask

import android.view.View
import android.widget.TextView
import com.obvera.parent.R
import com.obvera.parent.network.bean.ParentManageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyTaskAdapter : BaseQuickAdapter<ParentManageBean, BaseViewHolder>(R.layout.adapter_my_task),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ParentManageBean) {
        holder.setText(R.id.tv_name, item.name ?: "")
            .setText(R.id.tv_starttime, item.createDate ?: "")
            .setText(R.id.tv_endtime, item.endDate ?: "")
            .setText(R.id.tv_button, "查看详情")

        // The label 查看详情 is set before this when, so statuses 1, 3 and any unlisted value end with
        // it; only status 2 switches the label to 回复任务.
        when (item.completionStatus) {
            1 -> {
                holder.setText(R.id.tv_button, "查看详情")
            }
            2 -> {
                holder.setText(R.id.tv_button, "回复任务")
            }
            3 -> {
                holder.setText(R.id.tv_button, "查看详情")
            }
            else -> {
            }
        }

        val tvType: TextView = holder.getView(R.id.tv_type)
        // adapter_my_task is shared with SportWorkAdapter, which fills tv_type; here it is hidden
        // on every bind.
        tvType.visibility = View.GONE
    }
}
