/*
 * Data class with read-only properties for one student's entry and its MotionTargetBean items;
 * equality and hashCode use all seven fields.
 */
package com.obvera.teacher.network.bean

import com.obvera.commonui.network.bean.MotionTargetBean
import java.util.ArrayList

data class SportStaticListBean(
    //持续时间
    val duration: String,
    //头像url
    val headUrl: String,
    //id
    val id: String,
    val itemVo: ArrayList<MotionTargetBean>,
    //名称
    val name: String,
    //等级
    val scope: String,
    //学生id
    val studentId: String
)
