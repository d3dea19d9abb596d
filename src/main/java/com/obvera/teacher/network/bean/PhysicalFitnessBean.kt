/*
 * Holds an id, name and category, plus an isCheck flag that starts false.
 */
package com.obvera.teacher.network.bean

class PhysicalFitnessBean {
    var id: String = ""
    var name: String = ""
    var isCheck: Boolean = false
    var category: String = ""
}
