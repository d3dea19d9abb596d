/*
 * Pairs one MotionTarget, dataDo, with a list of further MotionTarget entries.
 */
package com.obvera.parent.network.bean

data class ChildPlanBean(
    val dataDo: MotionTarget,
    val targetList: List<MotionTarget>
)
