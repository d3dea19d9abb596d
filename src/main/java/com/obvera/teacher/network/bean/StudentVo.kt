package com.obvera.teacher.network.bean

import java.io.Serializable

/**
 * A student matched to an exam (main/task/queryMatchInfo, and ExamVo.studentList when saving).
 */
class StudentVo : Serializable {
    var studentId = ""
    var studentName = ""
    var schoolId = ""
    var schoolName = ""
    var gradeId = ""
    var gradeName = ""
    var classId = ""
    var className = ""
    var gender = 0
    var headUrl = ""
    var studentNumber = ""
}
