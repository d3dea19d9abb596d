/*
 * Holds one account record, with every field non-null and required.
 */
package com.obvera.commonui.network.bean

data class AccoutRt(
    val createDate: String,
    val id: Int,
    val loginId: Int,
    val phone: String,
    val status:Int
)
