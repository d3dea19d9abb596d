/*
 * Describes an exam's motion, standard, round, students, classes and target values. Every field
 * starts non-null, and the class is Serializable so it can be passed whole.
 */
package com.obvera.teacher.network.bean

import com.obvera.commonui.network.bean.MotionTargetBean

import java.io.Serializable
import java.util.ArrayList

class ExamVo:Serializable{
    var motionCategory:String = ""
    var round:Int = 0

    var standardId:Int = 0

    var standardName:String = ""
    var studentList: ArrayList<StudentVo> = ArrayList()
    var classes: ArrayList<Classes> = ArrayList()
    var duration:String = "0"
    var id:String = ""
    var motionId:String = ""
    var motionName:String = ""
    var name:String = ""
    var schoolId:String = ""

    /**
     * 考试项目标准值
     */
    var planTargetlList: ArrayList<MotionTargetBean> = ArrayList()
    var type:String = ""
    var typeName:String = ""

    /**
     * Being an inner class, each Classes instance serializes its enclosing ExamVo along with it.
     */
    inner class Classes(
        var classId:String = "",
        var className:String = "",
        var gradeId:String = "",
        var gradeName:String = ""
    ) : Serializable
}
