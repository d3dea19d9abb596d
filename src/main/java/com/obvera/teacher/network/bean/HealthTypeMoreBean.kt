/*
 * Holds one record in mutable String fields, each with a default, so it can be built empty and
 * filled later.
 */
package com.obvera.teacher.network.bean

class HealthTypeMoreBean {
    var id: String = ""
    var title: String = ""
    var schoolId: String = ""
    var categoryId: String = ""
    var outline: String = ""
    var introduce:String = ""
    var cover:String = ""
    /**
     * The only field defaulting to "0" rather than an empty string.
     */
    var seeSum:String = "0"
    var createDate:String = ""
    var score:String = ""
    var categoryName:String = ""
    var teacherName:String = ""
    var teacherHeadUrl:String = ""
}
