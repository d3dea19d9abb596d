/*
 * Fills one wallet-detail row per WalletBean. type 1 means income: the label "收入", main_color and
 * a plus sign. Any other type means expense: the label "支出", black and a minus sign. sceneType
 * picks the source text. LoadMoreModule adds the adapter library's load-more paging.
 */
package com.obvera.parent.mine

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.WalletBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 钱包明细适配器
 */
class WalletAdapter : BaseQuickAdapter<WalletBean, BaseViewHolder>(R.layout.adapter_wallet),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: WalletBean) {
        holder.setText(
            R.id.tv_money_type,
            if (item.type == 1) "收入" else "支出"
        )
        // A sceneType outside 1 to 3 clears tv_source.
        if (item.sceneType == 1) {
            // The source text joins two string resources with no space between them.
            holder.setText(R.id.tv_source, context.getString(R.string.active)+context.getString(R.string.money))
        } else if (item.sceneType == 2) {
            holder.setText(R.id.tv_source, context.getString(R.string.expert_consulting)+context.getString(R.string.money))
        }else if (item.sceneType == 3) {
            holder.setText(R.id.tv_source, context.getString(R.string.change_recharge))
        } else {
            holder.setText(R.id.tv_source, "")
        }
        val tvMoney = holder.getView<TextView>(R.id.tv_money)
        // Both branches set a colour, because a recycled holder would otherwise keep the previous
        // row's colour.
        if (item.type == 1) {
            tvMoney.setTextColor(ContextCompat.getColor(context, com.obvera.commonui.R.color.main_color))
        } else {
            tvMoney.setTextColor(ContextCompat.getColor(context, com.obvera.commonui.R.color.black))
        }
        // The amount is joined as it stands, with no formatting. For example, payAmount 12.5 shows
        // "+12.5元" for type 1 and "-12.5元" for any other type.
        holder.setText(
            R.id.tv_money,
            if (item.type == 1) "+" + item.payAmount + "元" else "-" + item.payAmount + "元"
        )

    }

}
