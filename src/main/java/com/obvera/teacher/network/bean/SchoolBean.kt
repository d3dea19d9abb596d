/*
 * Holds school and teacher details; schoolId and teacherId start at -1 when unset, while the text
 * fields start empty.
 */
package com.obvera.teacher.network.bean

class SchoolBean {
    /** 学校id */
    var schoolId: Int = -1
    /** 学校名称 */
    var schoolName: String = ""
    /** 教师标识 */
    var isManager: String = ""
    /**logo图片路径 */
    var logo: String = ""
    /** 教师id */
    var teacherId: Int = -1

    var addr: String = ""
    var city: String = ""
    var county: String = ""
    var isDefault: Boolean = false      //是否为默认
    var period: String = ""
    var province: String = ""
    var towns: String = ""


}
