/*
 * Carries one record of course, video and plan data as mutable fields with empty or sentinel
 * defaults, plus an isCheck flag for use in selectable lists.
 */
package com.obvera.parent.network.bean

class HealthClassBean {
    var id = ""
    var title = ""
    var video = ""
    var cover = ""
    var name = ""
    var number = ""
    var score = ""
    var createDate = ""
    /**
     * Defaults to "0" rather than "", unlike the other counts, so it reads as zero when never set.
     */
    var seeSum = "0"
    var giveSum = ""
    var portrait = ""
    var expertId = ""
    var time = ""
    var curriculumId = ""
    var classId: String = ""
    var className = ""
    var week: String = ""//第几周
    var motionId: String = "" //运动id
    var motionName: String = "" //运动名称
    var remark: String = ""//课程备注
    var createName: String = ""// 创建人（教师姓名）
    var duration: String = "" //时长
    var schoolId: String = ""
    var status: String = ""
    var countNum: String = ""//已人数
    var completeNum: String = ""//完成人数
    var gradeId: String = ""
    var teacherHeadUrl: String = ""
    var teacherName: String = ""
    var startDate: String = ""
    var endDate: String = ""//结束日期


    var isCheck = false
    /**
     * Defaults to -1 rather than 0, as do money, enrollNumber and completeStatus, so an unset
     * value differs from zero.
     */
    val taskType = -1
    val money = -1.00
    var categoryTitle = ""
    var categoryType: String = ""
    /**
     * Nullable, unlike planTargetVoList, so callers must null-check it.
     */
    val motionTargetList: List<MotionTarget>? =
        null //运动目标
    var category = "" //运动项目类型
    var categoryId = ""
    var categoryName = ""
    var introduce = ""
    var outline = ""
    var seeNum = ""
    val enrollNumber = -1
    var gradeName: String = ""
    var schoolName: String = ""
    var startTime = ""
    var endTime: String = ""
    var releaseDate: String = ""
    var workRequire = ""
    val completeStatus = -1


    var planTargetVoList = mutableListOf<MotionTarget>() //运动目标
    var planTargetCompleteVoList = mutableListOf<MotionTarget>() //完成的运动目标

    var planDataVoList = mutableListOf<PlanDetailExerciseBean>()

    /**
     * Leaves every field at its default.
     */
    constructor()

    /**
     * Sets only name and isCheck, e.g. HealthClassBean("Running", true) gives a checked item with
     * every other field at its default.
     */
    constructor(name: String, isCheck: Boolean) {
        this.name = name
        this.isCheck = isCheck
    }
}
