package com.obvera.parent.network.bean

class ParentManageBean {
    var classId: String = ""//班级id
    var className: String = ""
    var completionRatio: String = ""//进度
    var createDate: String = ""//发布时间
    var endDate: String = ""
    var id: String = ""
    var name: String = ""
    var remark: String = ""
    var schoolId: String = ""
    var startDate: String = ""
    /**
     * Held as a String, so compare with "0", "1", "2", not numbers.
     */
    var status: String = ""//状态 状态，0 未开始1.进行中2 已完成
    var taskName: String = ""
    var taskTarget: String = ""
    var taskType: String = ""

    /**
     * -1 means unset, outside the 0-2 range.
     */
    var completionStatus = -1//状态 0-未完成，1-已完成 2-已结束
    var testpaperId = -1//测试id

    var type = -1// 测试、运动、评估
    var typeName = ""// 测试、运动、评估
    var createId = -1//老师id
    var testPaperName = ""//测试名称
    var gradeId = -1
    var gradeName = ""//年级
    var completeDate = ""//完成时间
    var answerDate = ""//答复时间
    var schoolName: String = ""//学校名字
    var completion: String = ""//完成情况
    var image: String = ""//图片
    var video: String = ""//视频
    var motionId = -1//运动id
    var motionName = ""//运动名字
    /**
     * Both lists default to null, not empty; check before iterating.
     */
    var motionTargetList: List<MotionTarget>? = null// 运动指标项数据
    var planTargetlList: List<MotionTarget>? = null//运动指标项数据
    var userName: String = ""//打卡人姓名
    var headImage: String = ""//打卡人头像

}
