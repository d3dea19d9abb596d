/*
 * Immutable value type for one session record. Every field is required, and apply, evaluateId,
 * finish and type accept any object.
 */
package com.obvera.parent.network.bean

data class ExpertIMBean(
    val apply: Any,
    val endDate: String,
    val endTime: String,
    val evaluateId: Any,
    val expertIM: String,
    val expertId: Int,
    val finish: Any,
    val id: String,
    val pay: Boolean,
    val startDate: String,
    val startTime: String,
    val type: Any
)
