/*
 * Immutable token holder with access and refresh tokens, expiry, scope, and session key and
 * secret.
 */
package com.obvera.parent.network.bean

data class BaiduTokenBean(
    val access_token: String,
    val code: Int,
    val expires_in: Int,
    val refresh_token: String,
    val scope: String,
    val session_key: String,
    val session_secret: String
)
