/*
 * Holds one health video entry; every field is a string defaulting to empty, so counts, scores and
 * dates are text.
 */
package com.obvera.teacher.network.bean

class HealthClassBean {
    var cover = ""
    var createDate:String = ""
    var curriculumId:String = ""
    var expertId:String =""
    var giveSum:String = ""
    var id:String = ""
    var name:String = ""
    var number:String = ""
    var portrait:String = ""
    var score:String = ""
    var seeSum:String = ""
    var time:String = ""
    var title:String = ""
    var video:String = ""
}
