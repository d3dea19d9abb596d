/*
 * Mutable name and id pair, both strings defaulting to empty.
 */
package com.obvera.parent.network.bean

class GradeBean {

    var name = ""

    var id = ""

}
