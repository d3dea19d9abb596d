/*
 * Immutable data class of six non-null Strings, compared and copied by value.
 */
package com.obvera.commonui.network.bean

data class InvitateBean(val android: String, val claaName: String, val code: String,
                        val gradeName: String, val ios: String, val schoolName: String)
