/*
 * Mutable item built only through three secondary constructors, each setting a different subset of
 * fields; any field a constructor skips keeps its default.
 */
package com.obvera.commonui.network.bean

class MotionTarget {

    var name = ""
    var data = ""
    var unit = ""
    var unitType = -1
    var image = -1
    var id:Int ?=null

    var showCheckBox = false
    var isChecked = false
    var duration = ""
    var canEdit = 0
    var showType = 0
    var entryName = ""
    var targetId = ""

    /**
     * The only constructor that sets id, which is otherwise null; name stays empty.
     */
    constructor(data: String, id: Int, showCB: Boolean) {
        this.data = data
        this.id = id
        this.showCheckBox = showCB
    }

    constructor(name: String, data: String) {
        this.data = data
        this.name = name
    }

    /**
     * Sets showType and canEdit, which otherwise stay 0.
     */
    constructor(name: String, data: String, showType: Int, canEdit: Int) {
        this.data = data
        this.name = name
        this.canEdit = canEdit
        this.showType = showType
    }

}
