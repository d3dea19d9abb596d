package com.obvera.teacher.network.bean

/**
 * A grade or a class of a school, as school/listGradesAll and school/listClasses return them.
 */
class GradeBean {
    var id = 0
    var name = ""
}
