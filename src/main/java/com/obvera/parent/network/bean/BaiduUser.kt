/*
 * Immutable user record with group and user ids, info text and a Double score.
 */
package com.obvera.parent.network.bean

data class BaiduUser(
    val group_id: String,
    val score: Double,
    val user_id: String,
    val user_info: String
)
