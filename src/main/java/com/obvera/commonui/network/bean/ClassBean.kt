/*
 * Mutable id and name pair; both start empty, and instances compare by identity.
 */
package com.obvera.commonui.network.bean

class ClassBean {
    var id = ""
    var name = ""
}
