/*
 * Mutable holder for one device's fields: most numbers start at -1 and strings at empty, while
 * isDeleting and deviceType start at 1.
 */
package com.obvera.parent.network.bean

class DeviceBean {

    var id = -1

    var typeId = -1

    var status = -1

    var image = ""

    var number = ""

    var iccid = ""

    var name = ""

    var imei = ""

    var isDeleting = 1

    var type = -1

    var deviceType = 1

    var isFace = 0

    var isNull = -1

    var connectStatus = -1

    var cardNo = ""

    var mac = ""

}
