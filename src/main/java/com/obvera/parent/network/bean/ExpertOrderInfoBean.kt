/*
 * Holds a name and data pair for display, with optional extras set by the constructor chosen.
 */
package com.obvera.parent.network.bean

class ExpertOrderInfoBean {

    var name = ""

    var data = ""

    var showBtn = false

    var btnTitle = ""

    var width = ""

    constructor(name: String, data: String) {
        this.name = name
        this.data = data
    }

    /**
     * Only this form sets showBtn and btnTitle, so the other constructors leave showBtn false.
     */
    constructor(name: String, data: String, show: Boolean, title: String) {
        this.name = name
        this.data = data
        this.showBtn = show
        this.btnTitle = title
    }

    /**
     * Width comes first, so calling (width, name, data) puts the first string into width, not
     * name.
     */
    constructor(width: String, name: String, data: String) {
        this.name = name
        this.data = data
        this.width = width
    }

}
