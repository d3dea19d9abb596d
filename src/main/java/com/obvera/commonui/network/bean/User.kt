/*
 * Keeps a user's profile, contact fields, roles and token in one Serializable object.
 */
package com.obvera.commonui.network.bean

import java.io.Serializable
import java.util.ArrayList

class User : Serializable{
    /**
     * Every string field starts empty, never null.
     */
    var depId = ""
    var name = ""
    var phone = ""
    var phoneCode = ""
    var email = ""
    var headUrl = ""
    var port = ""
    var addr = ""
    var timeZone = ""
    var gender = ""
    var birthday = ""
    var openId = ""
    var qqId = ""
    var list: ArrayList<RoleBean> = ArrayList()
    var token = ""
}
