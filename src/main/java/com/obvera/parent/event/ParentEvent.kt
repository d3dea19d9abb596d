/*
 * Pairs an integer tag with a payload that may be null and of any type, so a reader must cast
 * object to match the tag. The companion holds the tag values that type is meant to carry, for
 * list refreshes and for the steps of editing a plan.
 */
package com.obvera.parent.event

class ParentEvent {
    /**
     * 标志位
     */
    val type: Int

    /**
     *  对象
     */
    val `object`: Any?

    constructor(type: Int, `object`: Any?) {
        // Both fields are read-only and set only here, so a ParentEvent never changes after it is
        // built.
        this.type = type
        this.`object` = `object`
    }

    /**
     * Tags are plain Int constants, not an enum, so type accepts any Int and nothing here checks
     * it against this list.
     */
    companion object {
        /**
         * 刷新小孩列表
         */
        const val REFRESH_FAMILY_NUMBER_LIST: Int = 0x00

        /**
         * 刷新新闻列表
         */
        const val REFRESH_NEWS_LIST: Int = 0x00

        /**
         * 健康类型
         */
        const val HEALTH_TYPE: Int = 0x06

        /**
         * 独立授权号码
         */
        const val AUTHORIZATION_STORE: Int = 0x07

        /**
         * 当前选中计划名字
         */
        const val PLAN_NAME: Int = 0x08

        /**
         * 健康类型
         */
        const val PLAN_HEALTH_TYPE: Int = 0x09

        /**
         * 选中项目要要做什么
         */
        const val PLAN_DO_PROJECT: Int = 0x0a

        /**
         * 开始时间
         */
        const val PLAN_START_TIME: Int = 0x0b

        /**
         * 结束时间
         */
        const val PLAN_END_TIME: Int = 0x0c

        /**
         * 当前选中计划子女
         */
        const val PLAN_PROFILE: Int = 0x0d
        //计划目标描述
        const val PLAN_AIM: Int = 0x0e
        //计划目标、当前填写的第一步：运动内容
        const val PLAN_DETAILS: Int = 0x0f
        //计划目标、设置当前编辑的运动
        const val PLAN_DETAILS_EXERCISE: Int = 0x10
        //计划目标、开始与老师通话
        const val START_CONTACT: Int = 0x11
        //计划目标、删除当前运动详情
        const val DELETE_PLAN_DETAILS_EXERCISE: Int = 0x12
    }
}
