/*
 * Immutable record of one plan, with dates and text kept as strings and times, counts and codes as
 * integers; as a data class it gets value equality and copy.
 */
package com.obvera.parent.network.bean

data class PlanBean(
    val categoryTitle: String,
    val categoryType: Int,
    val createDate: String,
    val cover: String,
    val createId: Int,
    val duration: Int,
    val allDay: Int,
    val finishDay: Int,
    val currentDay: Int,
    val endDate: String,
    val endTime: Int,
    val id: Int,
    val motionId: Int,
    val motionName: String,
    val name: String,
    val startDate: String,
    val startTime: Int,
    val status: Int,
    val type: Int,
    val week: Int,
    val workRequire: String
)
