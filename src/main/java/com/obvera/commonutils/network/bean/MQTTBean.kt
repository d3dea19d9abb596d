/*
 * Holds the string fields of one message. All fields are required except the two coordinate pairs,
 * which default to empty strings.
 */
package com.obvera.commonutils.network.bean

class MQTTBean(
    var title: String,
    var content: String,
    var type: String,
    var device: String,
    var lockStatus: String,
    var recordId: String,
    var timestamp: String,
    var achievementType: String,
    var name: String,
    var number: String,
    var userType: String,
    var lat: String = "",
    var lng: String = "",
    var lat_cn: String = "",
    var lng_cn: String = ""
)
