/*
 * Pairs an integer type with a mutable list of AdvertiseBean entries.
 */
package com.obvera.commonui.network.bean

import java.util.ArrayList

class AdvertiseResult (
    var type: Int,
    var list: ArrayList<AdvertiseBean>
)
