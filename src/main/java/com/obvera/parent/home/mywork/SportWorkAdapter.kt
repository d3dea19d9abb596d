/*
 * Binds each WorkBean to a row of the shared adapter_my_task layout, filling name, motion type,
 * start date and end date, with null fields shown as empty text.
 */
package com.obvera.parent.home.mywork

import android.widget.TextView
import com.obvera.parent.R
import com.obvera.parent.network.bean.WorkBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SportWorkAdapter : BaseQuickAdapter<WorkBean, BaseViewHolder>(R.layout.adapter_my_task),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: WorkBean) {
        holder.setText(R.id.tv_name, item.name ?: "")
            .setText(R.id.tv_type, item.motionName ?: "")
            .setText(R.id.tv_starttime, item.startDate ?: "")
            .setText(R.id.tv_endtime, item.endDate ?: "")

        val tvButton: TextView = holder.getView(R.id.tv_button)

        // Either value of status gives the button the enter_work label.
        if (item.status == 2) {
            tvButton.text = context.getString(R.string.enter_work)
        } else {
            tvButton.text = context.getString(R.string.enter_work)
        }
    }
}
