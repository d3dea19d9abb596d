/*
 * Describes one payment record as an immutable data class whose Any fields accept any non-null
 * value.
 */
package com.obvera.parent.network.bean

/**
 * Equality, hashCode and copy are generated over all eighteen constructor values.
 */
data class WalletBean(
    val bankType: Any,
    val buyUserId: String,
    val createDate: String,
    val discountAmount: Int,
    val feeType: Any,
    val id: Int,
    val outTradeNo: String,
    val payAmount: Double,
    val payDate: Any,
    val payStatus: Int,
    val payType: Int,
    val scene: String,
    val sceneType: Int,
    val title: String,
    val tradeType: String,
    val transactionId: Any,
    val type: Int,
    val updateDate: Any
)
