/*
 * Immutable data class of three Int counts, with value-based equality and copy.
 */
package com.obvera.teacher.network.bean

data class MyPointBean(
    val settledPoints: Int,
    val unusedPoints: Int,
    val usedPoints: Int
)
