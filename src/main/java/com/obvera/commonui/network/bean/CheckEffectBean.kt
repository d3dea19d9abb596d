/*
 * Immutable holder of twelve non-null fields. As a data class it gets value-based equals,
 * hashCode, toString, copy and componentN functions in the declared order.
 */
package com.obvera.commonui.network.bean

data class CheckEffectBean(val apply: Int,
                           val endDate: String,
                           val endTime: Int,
                           val evaluateId: Int,
                           val expertIM: String,
                           val expertId: Int,
                           val finish: Int,
                           val id: Int,
                           val pay: Boolean,
                           val startDate: String,
                           val startTime: Int,
                           val type: Int)
