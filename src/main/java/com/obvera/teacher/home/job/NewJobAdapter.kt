/*
 * Binds each NewJobBean row of the new-job form to adapter_new_job_item, showing its title and
 * value (empty when null) and hiding the right arrow when isShowArrow is false.
 */
package com.obvera.teacher.home.job

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.NewJobBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @Description 新增作业的适配器
 */
class NewJobAdapter:BaseQuickAdapter<NewJobBean, BaseViewHolder>( R.layout.adapter_new_job_item) {
    override fun convert(holder: BaseViewHolder, item: NewJobBean) {
        holder.setText(R.id.new_job_title_tv,item.title?:"")
            .setText(R.id.new_job_value_tv,item.value?:"")
            .setGone(R.id.right_arrow_img,!item.isShowArrow)
    }
}
