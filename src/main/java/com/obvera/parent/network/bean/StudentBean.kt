/*
 * Holds one student's profile as mutable string fields that start empty, so a new instance has no
 * nulls.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

/**
 * Serializable lets instances go through standard Java object serialization.
 */
class StudentBean : Serializable {
    var id: String = ""
    var headUrl: String = ""
    var name: String = ""
    var classId: String = ""
    var className: String = ""
    var gradeId: String = ""
    var gradeName: String = ""
    var relation: String = ""
    var schoolId: String = ""
    var schoolName: String = ""
    var gender: String = ""
    var birthday: String = ""
    var cardId: String = ""
    var faceInfo: String = ""
    var status: String = ""
}
