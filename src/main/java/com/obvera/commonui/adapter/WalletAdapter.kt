/*
 * Binds each wallet transaction to one row of a paged, load-more list. The row label comes from
 * the record's direction and is then overridden by its scene. The status text comes from its
 * payment status, and the amount is signed and colored by direction.
 */
package com.obvera.commonui.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvera.commonui.R
import com.obvera.commonui.network.bean.WalletBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WalletAdapter : BaseQuickAdapter<WalletBean, BaseViewHolder>(R.layout.adapter_wallet),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WalletBean) {
        // Default label by direction: type 1 shows the income label, and any other value shows the
        // expense label.
        holder.setText(R.id.tv_money_type, if (item.type==1) "收入" else "支出")
        // Scene types 1 to 3 replace that default. Any other scene keeps the income/expense text,
        // so this must run after it.
        when (item.sceneType) {
            1 -> {
                holder.setText(
                    R.id.tv_money_type,
                    context.getString(R.string.active) + context.getString(R.string.money)
                )
            }
            2 -> {
                holder.setText(
                    R.id.tv_money_type,
                    context.getString(R.string.expert_consulting) + context.getString(R.string.money)
                )
            }
            3 -> {
                holder.setText(
                    R.id.tv_money_type,
                    context.getString(R.string.change_recharge)
                )
            }
        }
        // Unlisted status codes give an empty string, so the status view is cleared rather than
        // keeping a recycled row's text.
        val orderStatus = when (item.payStatus) {
            -1 -> context.getString(R.string.return_pay)
            -2 -> {
                context.getString(R.string.cancel_pay)
            }
            0 -> {
                context.getString(R.string.wait_pay)
            }
            1 -> {
                context.getString(R.string.pay_success)
            }
            -3 -> {
                context.getString(R.string.business_end)
            }
            -4 -> {
                context.getString(R.string.business_time_out)
            }
            -5 -> {
                context.getString(R.string.business_error)
            }
            -6 -> {
                context.getString(R.string.no_enough_money)
            }
            else -> {
                ""
            }
        }
        holder.setText(R.id.tv_source, orderStatus)
        val textView = holder.getView<TextView>(R.id.tv_money)
        // Only type 1 gets the main theme color; every other type is black.
        if (item.type==1) {
            textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.main_color
                )
            )
        } else {
            textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
        }
        // Example: type 1 with payAmount 50 shows "+50元", while type 2 with the same amount shows
        // "-50元".
        holder.setText(R.id.tv_money, if (item.type==1) "+" + item.payAmount + "元" else "-" + item.payAmount + "元")
    }
}
