/*
 * Binds each MotionTarget to one row of adapter_wallet_detail, putting its name into tv_name and
 * its data into et_value, and exposes the library's load-more module.
 */
package com.obvera.parent.mine

import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WalletDetailAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder>(R.layout.adapter_wallet_detail) ,LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        holder
            .setText(R.id.tv_name, item.name)
            .setText(R.id.et_value, item.data)
    }
}
