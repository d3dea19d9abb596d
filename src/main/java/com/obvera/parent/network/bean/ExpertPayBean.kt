/*
 * Immutable pair of an order string and its integer payId.
 */
package com.obvera.parent.network.bean

data class ExpertPayBean(
    val orderStr: String,
    val payId: Int
)
