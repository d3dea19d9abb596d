/*
 * Same mutable id and name shape as ClassBean, but a separate type.
 */
package com.obvera.commonui.network.bean

/**
 * 年级数据实体
 */
class GradeBean {
    var id = ""
    var name = ""
}
