/*
 * Describes a named role with its department, an image id and a check flag. It is Serializable,
 * and its strings default to empty.
 */
package com.obvera.commonui.network.bean

import java.io.Serializable

class RoleBean : Serializable {

    var id: String = ""
    var depId: String = ""
    var depName: String = ""
    var name: String = ""
    var port: String = ""
    var title: String = ""
    var imgId: Int = 0
    var isCheck: Boolean = false

}
