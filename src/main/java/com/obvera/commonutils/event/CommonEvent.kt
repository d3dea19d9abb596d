/*
 * Defines the event object passed through BusUtils.post and the integer codes that name each event
 * kind. A sender builds a CommonEvent from one of the companion constants and an optional payload.
 * A receiver can tell events apart only by type and must cast object itself, since it is declared
 * Any?.
 */
package com.obvera.commonutils.event

/**
 * Both properties are read-only and set once at construction. object needs backticks because it is
 * a Kotlin keyword, and it may be null, as in each LOG_OUT event posted by ExceptionHandler.
 */
class CommonEvent(val type: Int, val `object`: Any?) {

    companion object {
        /**
         * Posted with a null payload by ExceptionHandler.onFailure for server codes -100, -101 and
         * -102.
         */
        const val LOG_OUT = 0
        const val FINISH_ACTIVITY = 1
        const val MODIFY_PERSONAL_INFO = 2
        const val SWITCH_LANGUAGE = 3
        /**
         * Posted by ExceptionHandler for code -104 with a PushBean holding the localized
         * remote-login title and content strings.
         */
        const val PUSH_CONTENT = 4
        const val MQTT_MESSAGE = 5 //接收到MQTT消息
        const val SCREEN_ON = 6
        const val FINISH_LOGIN_ACTIVITY = 7
        const val REFRESH_STUDENT_LIST = 8
        const val SKIP_STUDENT_LIST = 9
        const val MOTION_TARGET_LIST = 10
        const val SKIP_LOGIN_SELECT = 11
        const val WXPAY_SUCCESS = 12

        const val WX_AUTHORIZATION_SUCCESS = 13
        const val MY_PLAN_ADD_DATA = 14  //我的计划
        const val MY_PLAN_EDIT_DATA = 15  //我的计划
        const val TO_EXPERT_PAGE = 16  //去专家页面
        const val END_ORDER = 17  //订单结束
        const val EXTENDS_ORDER = 18  //订单续约

        const val REGISTER_SELECT_PORT = 19  //注册选择身份
        const val REGISTER_SELECT_SCHOOL_ID = 20  //注册选择学校id
        const val REGISTER_SELECT_GRADE_ID = 21  //注册选择年级身份

        const val HOUR = 22  //小时
        const val MINUTE = 23  //分钟
        const val SECOND = 24  //秒
        const val NET_REDIRECT = 21
        const val EDIT_ADDRESS = 20  //编辑地址
        const val NEXT_STEP = 25  //下一步
        const val CREATE_SCHOOL_NAME = 22  //添加学校name
        const val CREATE_SCHOOL_ADDRESS = 23  //添加学校地址
        const val CREATE_SCHOOL_PROVINCE = 24  //添加学校province
        const val CREATE_SCHOOL_CITY = 25  //添加学校city
        const val CREATE_SCHOOL_COUNTY = 26  //添加学校county
        const val REGISTER_SELECT_CLASS_ID = 27  //注册班级id
        const val TO_EXPERT_DETAIL = 26  //跳转详情页
        const val PUSH_TO_TASK = 27  //任务通知
        const val PUSH_TO_JOB = 28  //作业
        const val PUSH_TO_ORDER = 29  //订单
        const val PUSH_TO_EXPERT = 30  //专家
        const val QQ_AUTHORIZATION_SUCCESS = 31
        const val REGISTER_SELECT_SUBJECT = 28  //注册科目id
        //专家认证
        const val EXPERT_FILE = 32
        const val EXPERT_JOB = 33
        const val EXPERT_POSITION = 34
        const val EXPERT_PROFILE = 35
        const val EXPERT_MONEY = 36
        const val TO_EXPERT_EDIT = 37
        const val EXPERT_NAME= 38
        const val EXPERT_HEAD= 39


        const val  REFRESH_COURSE_PAGE= 40
        const val  SKIP_HISTORY_DATA= 41 //跳转历史列表


    }

}
