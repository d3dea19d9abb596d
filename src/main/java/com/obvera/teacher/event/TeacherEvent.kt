package com.obvera.teacher.event

/**
 * 类名：TeacherEvent
 * 功能：事件
 */
class TeacherEvent(val type: Int, val `object`: Any? = null) {

    /**
     * Only type tells events apart, so every value below must stay unique.
     */
    companion object {

        const val REFRESH_NEWS_LIST = 0 //刷新新闻列表

        const val SELECT_PHYSICAL_FITNESS = 1 // 选择体适能项目
        const val TRAINING_TIME = 2 //训练时间

        const val SELECT_CLASS = 3 // 选择班级
        const val JOB_NAME = 4 // 作业名称
        const val WORK_REQUIREMENTS = 5 // 作业要求
        const val JOB_START_TIME = 6 // 作业开始时间
        const val JOB_END_TIME = 7 // 作业结束时间

        const val REFRESH_JOB_LIST = 8// 刷新作业列表
        const val REFRESH_EXAM_LIST = 9 //刷新考试列表
        const val REFRESH_SCORE_LIST = 10 // 刷新积分明细列表
        const val SELECT_STUDENT = 11 //选择学生

        const val REFRESH_TASK_LIST = 12 //刷新任务列表
        const val TASK_DETAILS = 13 //任务详情

        const val REFRESH_PSYCHOLOGICAL_TEST_LIST = 14 //刷新测试列表
        const val SELECT_TEST_PAPER = 15 //选择测试试卷
        const val SELECT_TEST_TYPE = 16 //选择测试类型

        const val TASK_TARGET = 17 //计划学校目标
        const val TASK_TARGET_LIST = 18 //计划学校目标列表
        const val SELECT_EXAM_TYPE = 19 //选择考试类型

        /**
         * Exam-match selections use a separate range starting at 100, away from 0–19.
         */
        const val SELECT_EXAM_STANDARD = 100   //选择考试标准
        const val SELECT_EXAM_ROUND = 101   //选择考试轮次
        const val SELECT_MATCH_STUDENTS = 102   //选择匹配学生
        const val SELECT_MATCH_ORI_STUDENTS = 103   //选择被匹配学生
    }

}
