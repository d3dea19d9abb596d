/*
 * Read-only data class: equals, hashCode and copy use all fourteen properties, each non-null with
 * no default, so every one must be supplied.
 */
package com.obvera.teacher.network.bean

data class StudentBean(
    val birthday: String,
    val classId: Int,
    val className: String,
    val gender: String,
    val gradeId: Int,
    val gradeName: String,
    val headUrl: String,
    val id: Int,
    val name: String,
    val origin: String,
    val parentNum: Int,
    val parents: List<Parent>,
    val schoolId: String,
    val schoolName: String
)
