package com.obvera.commonutils.network.bean

import java.io.Serializable

/**
 * A country or region with its calling code, as listed in assets/code.json: code "86", locale
 * "CN" (the flag is drawable flag_cn) and the Chinese and English names.
 */
class AreaBean : Serializable {
    var code: String? = null
    var locale: String? = null
    var zh: String? = null
    var en: String? = null
}
