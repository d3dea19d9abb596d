/*
 * Mutable Serializable record of String fields plus one MotionTargetBean list; every field has a
 * default, so it needs no constructor arguments.
 */
package com.obvera.teacher.network.bean

import com.obvera.commonui.network.bean.MotionTargetBean

import java.io.Serializable
import java.util.ArrayList

class PhysicalEducationBean: Serializable {

    var id = ""
    var schoolId = ""
    var schoolName = ""

    var name = ""
    var releaseDate = ""

    var classId = ""
    var className = ""
    var gradeId = ""
    var gradeName = ""

    var startDate = ""
    var endDate = ""

    var motionId = ""
    var motionName = ""

    var duration = ""
    var createName = ""
    var createDate = ""

    var workRequire = ""
    var status = ""

    var countNum = ""
    var completeNum = ""

    var yearStr = ""
    var semester = ""

    /**
     * Java serialization of this bean succeeds only if every element in this list is itself
     * serializable.
     */
    var planTargetlList: ArrayList<MotionTargetBean> = ArrayList()

}
