/*
 * Mutable tab holder: the title starts empty and both numeric settings start at 1.
 */
package com.obvera.parent.network.bean

class AllTabBean {
    var title: String = ""
    var select: Int = 1  // 默认是1
    var adapterType: Int = 1
}
