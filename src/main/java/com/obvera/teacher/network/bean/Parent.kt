/*
 * Immutable data class; the ids are Int, while schoolId is a String.
 */
package com.obvera.teacher.network.bean

data class Parent(
    val id: Int,
    val name: String,
    val parentId: Int,
    val phone: String,
    val relation: String,
    val schoolId: String,
    val studentId: Int
)
