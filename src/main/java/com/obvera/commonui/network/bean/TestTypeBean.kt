/*
 * Pairs a label with its value and an unchecked-by-default flag.
 */
package com.obvera.commonui.network.bean

class TestTypeBean {
    var label: String = ""
    var value: String = ""
    var isCheck: Boolean = false
}
