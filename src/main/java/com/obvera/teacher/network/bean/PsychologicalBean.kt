package com.obvera.teacher.network.bean

import java.io.Serializable

/**
 * Serializable with only String fields, each defaulting to empty. Dates such as startDate and
 * endDate are plain text and must be parsed before comparing or ordering them.
 */
class PsychologicalBean():Serializable {
    /** 答题时间 */
    var answerDate: String = ""
    /** 班级id */
    var classId: String = ""
    /** 班级名称 */
    var className: String = ""
    /** 答完测试卷完成时间 */
    var completeDate: String = ""
    /** 创建时间 */
    var createDate: String = ""
    /** 创建人id */
    var createId: String = ""
    /** 测试结束时间 */
    var endDate: String = ""
    /** 年级id */
    var gradeId: String = ""
    /** 年级名称 */
    var gradeName: String = ""
    /** id */
    var id: String = ""
    /** 名称 */
    var name: String = ""
    /** 学校id */
    var schoolId: String = ""
    /** 学校名称 */
    var schoolName: String = ""
    /** 测试开始日期 */
    var startDate: String = ""
    /** 状态 */
    var status: String = ""
    /** 试卷名称 */
    var testPaperName: String = ""
    /** 试卷id */
    var testpaperId: String = ""
    /** 测试类型 */
    var type: String = ""
    /** 类型名称 */
    var typeName: String = ""
    /** 原试卷id */
    var oldTestpaperId: String = ""


}
