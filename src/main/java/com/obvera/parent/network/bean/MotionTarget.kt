/*
 * Serializable data holder for one motion item, with mutable properties that start at defaults: -1
 * for ints, an empty string, false or 0. Each constructor fills a different subset of fields and
 * leaves the rest at those defaults.
 */
package com.obvera.parent.network.bean

import java.io.Serializable

class MotionTarget : Serializable {

    var name: String = ""//动作名
    var unit: String = ""//参考单位
    var unitType : Int = -1// 1次，2秒
    /**
     * Stays null when built through either name-based constructor, because only the checkbox
     * constructors set it.
     */
    var id: Int? = null// 评价项目ids
    var image: Int = -1//评分
    var duration: String = ""//时长
    var entryName: String = ""//录入人
    var targetId: String = ""//计划项目id
    var completeData: String = ""//完成情况 0次 1秒
    var redLineCut: Boolean = false
    var completeDate: String = ""//时间
    var completeDuration: String = ""//时长
    var createDate: String = ""//创建时间
    var num: Int = -1//每天次数
    var planId: Int = -1//运动计划ID
    var isChecked: Boolean = false// 是否选择
    var showCheckBox: Boolean = false
    var canEdit: Int = 0//是否可以编辑
    var showType: Int = 0
    var type: Int = -1// 动作类型 ：1 日常动作 2  替代动作 3  替换动作
    var week: Int = -1// 第几周
    /**
     * This field has no initializer, so every constructor must assign it or the class will not
     * compile.
     */
    var data: String// 详情

    constructor(data: String, id: Int, showCheckbox: Boolean) {
        this.data = data
        this.id = id
        this.showCheckBox = showCheckbox
    }

    /**
     * Same as the three-argument constructor, but also sets isChecked, which otherwise stays
     * false.
     */
    constructor(data: String, id: Int, showCheckbox: Boolean, isChecked: Boolean) {
        this.data = data
        this.id = id
        this.showCheckBox = showCheckbox
        this.isChecked = isChecked
    }

    constructor(name: String, data: String) {
        this.data = data
        this.name = name
    }

    constructor(name: String, data: String, showType: Int, canEdit: Int) {
        this.data = data
        this.name = name
        this.canEdit = canEdit
        this.showType = showType
    }
}
