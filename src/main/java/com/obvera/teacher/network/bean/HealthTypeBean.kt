/*
 * Holds one health video category entry as strings, plus an isCheck flag starting false.
 */
package com.obvera.teacher.network.bean

class HealthTypeBean {
    var categoryId = ""
    var categoryName = ""
    var cover = ""
    var createDate: String = ""
    var id = ""
    var introduce = ""
    var outline = ""
    var schoolId = ""
    var score = ""
    var seeNum = ""
    var title = ""
    var teacherHeadUrl = ""
    var teacherName = ""
    var isCheck = false
}
