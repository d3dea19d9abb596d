/*
 * Immutable content record in which every field is nullable, so callers must handle absent dates,
 * durations, media, targets and status strings.
 */
package com.obvera.parent.network.bean

data class ContentBean(
    val createDate: String?,
    val duration: Int?,
    val endDate: String?,
    val image: String?,
    val motionName: String?,
    val motionTargetList: List<MotionTarget>?,
    val name: String?,
    val remark: String?,
    val recordId: String?,
    val startDate: String?,
    val video: String?,
    val workRequire: String?,
    val yearStr: String?,
    val semester: String?,
    val completeDuration: Int?,
    val useStatus: String?,
    val status: String?
)
