package com.obvera.commonutils.network.bean

/**
 * A push message passed on the event bus (CommonEvent 4). type "1" means the account was signed in
 * on another device.
 */
class PushBean(
    var type: String,
    var title: String?,
    var content: String?,
    var uid: String = "",
    var messageType: String = ""
)
