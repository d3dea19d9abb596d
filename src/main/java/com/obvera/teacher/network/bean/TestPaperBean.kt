/*
 * Holds one test paper's fields as mutable strings that default to empty, so a new instance
 * carries no nulls.
 */
package com.obvera.teacher.network.bean

class TestPaperBean {
    var createDate: String = ""
    var degreeOfDifficulty: String = ""
    var firstQuestionId: String = ""
    var id: String = ""
    var num: String = ""
    var recommend: String = ""
    var schoolId: String = ""
    var schoolName: String = ""
    var scope: String = ""
    var title: String = ""
    var useNum: String = ""
    var userId: String = ""
    var userType: String = ""
    /**
     * Only non-string field; starts false.
     */
    var isCheck = false
}
