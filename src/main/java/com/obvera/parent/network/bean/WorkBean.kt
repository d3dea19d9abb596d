/*
 * Describes one task and its motion, with mutable fields that start at defaults until set.
 */
package com.obvera.parent.network.bean

class WorkBean {

    /**
     * The numeric ids and status start at -1 rather than null.
     */
    var taskId: Int = -1
    var name: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var recordId: Int = -1
    var status: Int = -1
    var motionId: Int = -1
    var motionName: String = ""
    /**
     * Stays null until a list is assigned.
     */
    var motionTargetList: List<MotionTarget>? = null
}
