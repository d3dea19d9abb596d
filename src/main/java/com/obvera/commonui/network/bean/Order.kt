/*
 * Holds a result code, a message and signed prepay parameters.
 */
package com.obvera.commonui.network.bean

class Order {
     var code : String = ""
     var msg : String = ""
     var appid: String = ""
     var noncestr: String = ""
     /**
      * Backticks escape package, a Kotlin keyword.
      */
     var `package`: String = ""
     var partnerid: String = ""
     var prepayid: String = ""
     var sign: String = ""
     var timestamp: String = ""
}
