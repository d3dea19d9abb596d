/*
 * Mutable grade, class and school fields, Serializable so instances can pass through Java
 * serialization.
 */
package com.obvera.teacher.network.bean

import java.io.Serializable

class MyClassBean: Serializable {

    var gradeId = ""
    var gradeName = ""

    var classId = ""
    var className = ""

    var schoolId = ""
    var schoolName = ""

    var isCheck = false

}
