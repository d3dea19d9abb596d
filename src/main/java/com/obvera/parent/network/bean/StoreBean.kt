/*
 * Serializable, mutable store record whose numeric ids default to -1 and text fields to empty
 * strings, with a list of MsStoreEmpower entries.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

class StoreBean : Serializable {
    var id: Int = -1
    var userId: Int = -1
    var name: String = ""
    var status: Int = -1
    var director: String = ""
    var phone: String = ""
    var introduction: String = ""
    var province: String = ""
    var provinceId: Int = -1
    var city: String = ""
    var cityId: Int = -1
    var county: String = ""
    var countyId: Int = -1
    var towns: String = ""
    var townsId: Int = -1
    var addr: String = ""
    var logo: String = ""
    var images: String = ""
    var msStoreEmpowerList: List<MsStoreEmpower> = ArrayList()
    /**
     * These three are typed Any, so they hold whatever value is assigned, whatever type it has.
     */
    var depId: Any = ""
    var type: Any = ""
    var createDate: String = ""
    var children: Any = ""
    /**
     * Both selection flags start false.
     */
    var isChecked = false
    var canSelect = false
}
