/*
 * Mutable holder of a title plus two Int settings, select and adapterType, both defaulting to 1.
 */
package com.obvera.parent.network.bean

class CashInBean {
    var title = ""
    var select = 1
    var adapterType = 1
}
