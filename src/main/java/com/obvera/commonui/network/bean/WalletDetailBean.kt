/*
 * Holds one payment's details as an immutable data class; most fields repeat those in WalletBean.
 */
package com.obvera.commonui.network.bean

data class WalletDetailBean(
    val createDate: String,
    val headUrl: Any,
    val name: String,
    val outTradeNo: String,
    val payAmount: Double,
    val payDate: Any,
    val payStatus: Int,
    val payType: Int,
    val sceneType: Int,
    val title: String,
    val transactionId: Any,
    val type: Int
)
