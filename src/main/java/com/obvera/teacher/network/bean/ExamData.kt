/*
 * Carries one student's result for an exam: identifiers, duration, completion time, media and
 * remark. Its motion target list starts empty rather than null.
 */
package com.obvera.teacher.network.bean

import com.obvera.commonui.network.bean.MotionTargetBean

class ExamData {
    /**
     * 考试时长
     */
    var duration:String = ""

    /**
     * 考试ID
     */
    var examId:String = ""

    /**
     * 学生ID
     */
    var studentId:String = ""

    /**
     * 测试结束时间
     */
    var completeDate:String = ""
    var schoolId:String = ""

    /**
     * 考试完成图片
     */
    var image:String = ""

    /**
     * 考试完成视频
     */
    var video:String = ""

    var remark:String = ""

    var motionTargetList: java.util.ArrayList<MotionTargetBean> = java.util.ArrayList()
}
