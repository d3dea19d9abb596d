/*
 * Carries one expert order record: the payment and settlement fields, the session times, and
 * identity fields for both the expert and the paying user. It is Serializable, so a whole record
 * can be passed between components, for example as an Intent extra.
 */
package com.obvera.expert.network.bean

import java.io.Serializable

/**
 *
 *专家的订单数据bean
 */
class ExpertOrderListBean : Serializable {
    var endTime: String = ""
    var uiStyle: Int = 0
    var expertIM: String = ""
    /**
     * Fields typed Any start as an empty string but accept a value of any type, so readers must
     * check the type before using one.
     */
    var evaluateId: Any = ""
    var name: String = ""
    var freeMinute: Any = ""
    var gender: Int = 0
    var payId: Int = 0
    var platformAmount: Any = ""
    var payType: Int = 0
    var transactionId: Any = ""
    var expertAmount: Any = ""
    var city: String = ""
    var department: String = ""
    var id: Int = 0
    var payDate: String = ""
    var payUserName: String = ""
    var type: Int = 0
    var apply: Int = 0
    var outTradeNo: String = ""
    var recordId: Int = 0
    var phone: String = ""
    var finish: Int = 0
    var headUrl: Any = ""
    var payStatus: Int = 0
    var settlement: Int = 0
    var job: String = ""
    var province: String = ""
    var payAmount: Double = 0.0
    var createDate: String = ""
    var startTime: String = ""
    var payUserIM: String = ""
    var payUserHeadUrl: String = ""
    var payUserGender: String = ""
}
