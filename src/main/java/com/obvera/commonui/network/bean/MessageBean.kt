/*
 * Mutable record; Strings start empty, and every Int field, including id, starts at -1.
 */
package com.obvera.commonui.network.bean

class MessageBean {
    var content = ""
    var read = -1
    var date: String = ""
    var messageType = -1
    var tagId = -1

    var title = ""
    var type = -1
    var id = -1
    var url = ""
    var uid = -1


}
