/*
 * Holds one activity record as a data class of read-only, non-null fields, with motionTargetList
 * typed Any so its structure is not fixed here.
 */
package com.obvera.parent.network.bean

data class ActiveRecordBean (
    val completeStatus: String,
    val content: String,
    val cover: String,
    val createDate: String,
    val duration: String,
    val endDate: String,
    val headUrl: String,
    val id: Int,
    val image: String,
    val money: String,
    val motionName: String,
    val motionTargetList: Any,
    val name: String,
    val remark: String,
    val startDate: String,
    val taskType: String,
    val userName: String,
    val video: String
)
