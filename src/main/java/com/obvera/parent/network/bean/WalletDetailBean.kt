/*
 * Immutable payment summary with name and headUrl; its Any-typed fields cannot hold null.
 */
package com.obvera.parent.network.bean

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
