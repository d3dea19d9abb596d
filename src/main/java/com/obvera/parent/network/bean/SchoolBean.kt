/*
 * Mutable school record with string ids, every field defaulting to empty.
 */
package com.obvera.parent.network.bean

class SchoolBean {
    var province: String = ""
    var provinceId: String = ""
    var schoolId: String = ""
    var schoolName: String = ""
}
