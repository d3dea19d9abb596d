/*
 * Mutable holder with a default on every field, including isCheck false and id 0.
 */
package com.obvera.teacher.network.bean

class StandardBean {
    var createDate: String = ""
    var id: Int = 0
    var name: String = ""
    var remark: String = ""

    var isCheck:Boolean = false
}
