/*
 * Mutable Serializable record; isDone starts false and every other field empty.
 */
package com.obvera.teacher.network.bean

import java.io.Serializable

class MyStudentBean: Serializable {

    var id = ""
    var name = ""
    var cardId = ""
    var headUrl = ""
    var gender = ""
    var isDone = false

}
