/*
 * Holds one expert's profile as read-only values with -1, -1.0 or empty defaults. Only isShowMoney
 * can be changed after construction.
 */
package com.obvera.parent.network.bean

class ExpertBean {

    val id = -1

    val userId = -1

    val name = ""

    val headUrl: Any = ""

    val gender = -1

    val provinceId = -1

    val cityId = -1

    val num = -1

    val department = ""

    val job = ""

    val consultMoney = -1.0

    val score = -1.0

    val phone = ""

    val province = ""

    val city = ""

    var isShowMoney = false

}
