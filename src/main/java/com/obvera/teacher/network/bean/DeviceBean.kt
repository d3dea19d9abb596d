/*
 * Holds one device's fields with non-null defaults, so fields absent from parsed data stay -1, 0,
 * 1 or empty.
 */
package com.obvera.teacher.network.bean

class DeviceBean {
    var isFace = 0
    var isNull = -1
    var deviceType = 1
    var id = -1
    var imei: String = ""
    var iccid: String = ""
    var mac: String = ""
    var name: String = ""
    var number: String = ""
    var cardNo: String = ""
    var image: String = ""
    var status = -1
    var type = -1
    var typeId = -1
    var connectStatus = -1
    var isDeleting = 1
}
