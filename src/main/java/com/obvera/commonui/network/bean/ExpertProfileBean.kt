/*
 * Plain mutable holder with no behaviour: its twelve String fields start empty and its three Int
 * fields start at -1.
 */
package com.obvera.commonui.network.bean

/**
 * 基本信息
 */

class ExpertProfileBean {
    var name = ""
    var cert = ""
    var city = ""
    var cityId = -1
    var consultMoney = ""
    var consultStatus = ""
    var department = ""
    var examineStatus = -1
    var examineText = ""
    var examineTitle = ""
    var introduction = ""
    var job = ""
    var province = ""
    var provinceId = -1
    var headUrl =""
}
