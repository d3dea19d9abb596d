/*
 * Binds each MotionTarget's name and data into the two text views of a load-more-capable list row.
 */
package com.obvera.commonui.adapter

import com.obvera.commonui.R
import com.obvera.commonui.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WalletDetailAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_wallet_detail),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        // setText returns the holder, so both bindings chain in one expression.
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.et_value, item.data)

    }
}
