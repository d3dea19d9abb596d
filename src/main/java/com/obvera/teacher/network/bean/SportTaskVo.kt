/*
 * Mutable sport-task holder whose String fields default to empty and whose two lists start empty,
 * never null.
 */
package com.obvera.teacher.network.bean

import com.obvera.commonui.network.bean.MotionTargetBean

class SportTaskVo {
    var endDate: String = ""
    var id: String = ""
    var name: String = ""
    var schoolId: String = ""
    var startDate: String = ""
    var workRequire: String = ""
    var motionName: String = ""
    var motionId: String = ""
    var duration: String = ""


    var classes = ArrayList<Classes>()
    var planTargetlList = ArrayList<MotionTargetBean>()

    /**
     * Being inner, Classes must be created through a SportTaskVo instance, as in vo.Classes().
     */
    inner class Classes(
        var classId: String = "",
        var className: String = "",
        var gradeId: String = "",
        var gradeName: String = ""
    )
}
