/*
 * Holds a selectable test type; type starts at -1 and strings start empty.
 */
package com.obvera.teacher.network.bean

class TestTypeBean {
    var isCheck = false
    var type = -1
    var label: String = ""
    var value: String = ""
}
