/*
 * Mutable holder for one advertisement entry. Every text field starts as an empty string and
 * isShown starts as false, so an unset field reads as empty, never null.
 */
package com.obvera.commonui.network.bean

class AdvertiseBean {
    var browseNumber: String = ""
    var content: String = ""
    var cover: String = ""
    var createDate: String = ""
    var createName: String = ""
    var headUrl: String = ""
    var id: String = ""
    var releaseDate: String = ""
    var releaseId: String = ""
    var title: String = ""
    var userName: String = ""
    var isShown: Boolean = false
    var url: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var coverType: String = ""
}
