/*
 * Wraps one page of PhysicalExamBean records with paging figures, all kept as strings that start
 * empty.
 */
package com.obvera.teacher.network.bean

import java.util.ArrayList

class PhysicalExamResult {
    var content: ArrayList<PhysicalExamBean> = ArrayList()
    /**当前页数 */
    var pageNum: String = ""
    /**每页个数 */
    var pageSize: String = ""
    /**总页数 */
    var totalPages: String = ""
    /**总个数 */
    var totalSize: String = ""
}
