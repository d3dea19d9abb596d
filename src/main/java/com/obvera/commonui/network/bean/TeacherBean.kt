/*
 * Immutable teacher profile whose 23 constructor properties have no defaults, so each must be
 * supplied. The data class derives equals, hashCode, toString and copy from them.
 */
package com.obvera.commonui.network.bean

data class TeacherBean(
    val cert: String,
    val createDate: String,
    val education: String,
    val gender: Int,
    val graduationSchool: String,
    val headUrl: String,
    val id: Int,
    val introduction: String,
    val iosId: String,
    val job: String,
    val jobRank: String,
    val major: String,
    val name: String,
    val openId: String,
    val origin: String,
    val period: String,
    val phone: String,
    val qqId: String,
    val rank: String,
    val schoolId: Int,
    val schoolName: String,
    val status: Int,
    val subject: String
)
