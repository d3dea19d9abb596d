/*
 * Pairs a label and value with a changeable check flag.
 */
package com.obvera.parent.network.bean

class TestTypeBean {
    var label: String = ""
    var value: String = ""
    var isCheck: Boolean = false
}
