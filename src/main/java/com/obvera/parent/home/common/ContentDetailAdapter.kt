package com.obvera.parent.home.common

import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Read-only rows of a job or task detail: the label on the left, the value on the right.
 */
class ContentDetailAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_content_detail) {
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_detail, item.data)
            .setGone(R.id.et_value, true)
    }
}
