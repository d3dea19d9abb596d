/*
 * Mutable task holder with String fields defaulting to empty; unlike TaskManageBean it does not
 * implement Serializable.
 */
package com.obvera.teacher.network.bean

class TaskVo {
    var classId: String = ""
    var endDate: String = ""
    var gradeId: String = ""
    var id: String = ""
    var name: String = ""
    var remark: String = ""
    var startDate: String = ""
    var status: String = ""
    var taskTarget: String = ""
    var taskType: String = ""
    var image: String = ""
    var video: String = ""
}
