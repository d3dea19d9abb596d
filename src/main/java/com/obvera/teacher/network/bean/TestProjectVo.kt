/*
 * Holds a test project's string fields and the classes it covers.
 */
package com.obvera.teacher.network.bean

class TestProjectVo {
    var id: String = ""
    var name: String = ""
    var type: String = ""
    var typeName: String = ""
    var endDate: String = ""
    var testpaperId: String = ""
    var classes = arrayListOf<Classes>()

    /**
     * Inner, so constructing one needs an enclosing TestProjectVo instance.
     */
    inner class Classes(
        var classId: String = "",
        var className: String = "",
        var gradeId: String = "",
        var gradeName: String = ""
    )
}
