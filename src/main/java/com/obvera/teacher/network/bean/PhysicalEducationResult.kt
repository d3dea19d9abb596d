/*
 * One page of PhysicalEducationBean items; the page fields are Strings and must be parsed before
 * any arithmetic.
 */
package com.obvera.teacher.network.bean

import java.util.ArrayList

class PhysicalEducationResult {

    var content: ArrayList<PhysicalEducationBean> = ArrayList()
    var pageNum = ""
    var pageSize = ""
    var totalPages = ""
    var totalSize = ""

}
