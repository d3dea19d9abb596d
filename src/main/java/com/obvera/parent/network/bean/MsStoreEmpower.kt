package com.obvera.parent.network.bean

import java.io.Serializable

/**
 * One health category a store is authorised for, as listed in StoreBean.msStoreEmpowerList.
 */
class MsStoreEmpower : Serializable {
    var categoryName: String = ""
}
