/*
 * Mutable id and name pair, both defaulting to empty strings rather than null.
 */
package com.obvera.parent.network.bean

class ClassBean {
    var id = ""
    var name = ""   //班级名称
}
