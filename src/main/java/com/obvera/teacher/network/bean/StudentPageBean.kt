package com.obvera.teacher.network.bean

/**
 * One page of school/pageStudents.
 */
class StudentPageBean {
    var content: ArrayList<ContentBean> = ArrayList()

    class ContentBean {
        var id = 0L
        var name = ""
        var schoolId = ""
        var schoolName = ""
        var gradeId = 0L
        var gradeName = ""
        var classId = 0L
        var className = ""
        var gender = 0
        var headUrl = ""
        var studentNumber = ""

        /**
         * Set on the phone only: the student is among the chosen ones.
         */
        var isCheck = false
    }
}
