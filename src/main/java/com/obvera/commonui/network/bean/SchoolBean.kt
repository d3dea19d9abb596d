/*
 * Holds a school's name and id with its province, city, county and town, each with a numeric id.
 * It also has integer openClass, openStudent and openTeacher values and a checked flag.
 */
package com.obvera.commonui.network.bean

class SchoolBean {

    var addr: String =""
    var city: String = ""
    var cityId: Int = 0
    var county: String =""
    var countyId : Int =0
    var openClass : Int = 0
    var openStudent : Int = 0
    var openTeacher : Int = 0
    var period : String =""
    var province : String = ""
    var provinceId : Int = 0
    var schoolId: Int = 0
    var schoolName : String =""
    var towns: String =""
    var townsId: Int = 0

    var isChecked : Boolean = false
}
