/*
 * Immutable data class of one String and one Int, compared by value.
 */
package com.obvera.commonui.network.bean

data class ExpertPayBean(val orderStr: String, val payId: Int)
