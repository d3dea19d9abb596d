/*
 * Pairs a face token with the user list it comes with.
 */
package com.obvera.parent.network.bean

data class Result(val face_token: String, val user_list: List<BaiduUser>)
