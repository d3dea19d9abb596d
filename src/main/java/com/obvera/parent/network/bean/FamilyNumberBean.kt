/*
 * Mutable, Serializable contact entry whose four string fields default to empty.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

class FamilyNumberBean : Serializable {

    var id = ""

    var name = ""

    var phone = ""

    var relation = ""

}
