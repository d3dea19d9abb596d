/*
 * Mutable record of one order listing, Serializable so an instance can pass whole through Java
 * serialization. Ints default to 0 and strings to empty.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

class ExpertOrderListBean : Serializable{

    var apply = 0

    var gender = 0

    var finish = 0

    var settlement = 0

    var id = 0

    var recordId = 0

    var payStatus = 0

    var payId = 0

    var payType = 0

    var payAmount: Double = 0.00

    var evaluateId = ""

    var name = ""

    var headUrl: Any = ""

    var startTime = ""

    var endTime = ""

    var job = ""

    var department = ""

    /**
     * Typed Any, like expertAmount, freeMinute and transactionId, so readers must check its
     * runtime type.
     */
    var platformAmount: Any = ""

    var expertAmount: Any = ""

    var freeMinute: Any = ""

    var createDate = ""

    var outTradeNo = ""

    var payUserName = ""

    var payUserIM = ""

    var phone = ""

    var expertIM = ""

    var transactionId: Any = ""

    var payDate = ""

    var isShowMoney = false

    var province = ""

    var city = ""

    var type = 0

}
