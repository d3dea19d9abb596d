/*
 * Serializable, mutable task record whose every field is a String defaulting to empty, so an
 * instance built without arguments is complete.
 */
package com.obvera.teacher.network.bean

import java.io.Serializable

class TaskManageBean : Serializable {
    var classId: String = ""
    var className: String = ""
    /**
     * Ratios, dates and money are held as text, so parse them before comparing or computing.
     */
    var completionRatio: String = ""
    var createDate: String = ""
    var endDate: String = ""
    var id: String = ""

    var name: String = ""
    var remark: String = ""

    var schoolId: String = ""
    var startDate: String = ""
    var status: String = ""
    var taskName: String = ""

    var taskTarget: String = ""

    var taskType: String = ""
    var image: String = ""
    var video: String = ""
    var completion: String = ""
    var money: String = ""
    var recordStatus: String = ""
}
