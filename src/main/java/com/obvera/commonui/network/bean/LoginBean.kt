/*
 * Mutable holder; user starts null, so readers must handle its absence.
 */
package com.obvera.commonui.network.bean

class LoginBean {
    var expiredTimeStamp: Long = 0
    var user:User ?= null
    var token:String = ""
}
