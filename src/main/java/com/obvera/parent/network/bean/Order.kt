package com.obvera.parent.network.bean

class Order {
    var code: String = ""
    var msg: String = ""
    var appid: String = ""//微信开放平台审核通过的应用APPID
    var noncestr: String = ""//随机字符串
    /**
     * Backticked because package is a Kotlin keyword.
     */
    var `package`: String = ""//扩展字段
    var partnerid: String = ""//微信支付分配的商户号
    var prepayid: String = ""//微信返回的支付交易会话ID
    var sign: String = ""//签名
    var timestamp: String = ""//时间戳
}
