/*
 * Holds one physical exam record as mutable properties, each starting as an empty string or an
 * empty list, so a new instance never holds null. It implements Serializable, so serializing an
 * instance also serializes both target lists and every MotionTargetBean in them.
 */
package com.obvera.teacher.network.bean

import com.obvera.commonui.network.bean.MotionTargetBean
import java.io.Serializable
import java.util.ArrayList

class PhysicalExamBean(): Serializable {
    /**班级id */
    var classId: String = ""
    /**班级名称 */
    var className: String = ""
    /**
     * Counts are kept as strings, so arithmetic needs parsing first, and an empty string fails
     * toInt().
     */
    var completeNum: String = ""
    var countNum: String = ""
    /**创建时间 */
    var createDate: String = ""
    /**创建人名称 */
    var createName: String = ""
    var duration: String = ""
    /**年级id */
    var gradeId: String = ""
    /**年级名称 */
    var gradeName: String = ""
    /**id */
    var id: String = ""
    /** 运动会id */
    var motionId: String = ""
    /** 运动会名称 */
    var motionName: String = ""
    var motionCategory: String = ""
    /**轮次 */
    var round: String = ""
    /**项目标准id */
    var standardId: String = ""
    /**项目标准名称 */
    var standardName: String = ""
    /**名称 */
    var name: String = ""
    /**学校id */
    var schoolId: String = ""
    /**学校名称 */
    var schoolName: String = ""
    /**状态 */
    var status: String = ""
    /**类型 */
    var type: String = ""
    var motionTargetList: ArrayList<MotionTargetBean> = ArrayList()
    var planTargetlList: ArrayList<MotionTargetBean> = ArrayList()
    var studentId: String = ""
    /** 年份 */
    var yearStr: String = ""
    /** 学期 */
    var semester: String = ""
}
