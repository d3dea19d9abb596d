/*
 * Immutable response holder combining codes, messages, a log id, timestamp and a nested Result.
 */
package com.obvera.parent.network.bean

data class BaiduFaceBean(
    val cached: Int,
    val code: Int,
    val error_code: Int,
    val error_msg: String,
    val log_id: Long,
    val msg: String,
    val result: Result,
    val timestamp: Int
)
