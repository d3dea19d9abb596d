/*
 * Keeps key-value settings in two private SharedPreferences files, "save_name" and
 * "not_clear_name", so one set can be wiped while the other is kept. init opens both files and
 * creates one reusable editor for each; it must run before any other call. Every "Sp" method reads
 * or writes the first file, and every "NotSp" method uses the second. Writes are committed with
 * apply(), so they return before the data reaches disk. The key constants are shared by callers so
 * that reads and writes agree on names.
 */
package com.obvera.commonutils.utils

import android.content.Context
import android.content.SharedPreferences

object SpUtils {
    /**
     * Store for the clearable file; any put, get or remove before init throws
     * UninitializedPropertyAccessException because this is lateinit.
     */
    private lateinit var mPreferences: SharedPreferences
    /**
     * One editor is created in init and reused for every write, rather than calling edit() each
     * time.
     */
    private lateinit var mEditor: SharedPreferences.Editor
    /**
     * Store for the second file, which is changed only by the NotSp methods.
     */
    private lateinit var notClearPreferences: SharedPreferences
    private lateinit var notClearEditor: SharedPreferences.Editor

    /**
     * Keys are plain strings, so a read must use the same getter type as the write; getInt on a
     * key stored as a String throws ClassCastException.
     */
    const val SP_UID = "sp_uid"
    const val SP_ENCRYPT_TIMESTAMP = "encrypt_timestamp"    //  加密时间戳
    const val SP_CURRENT_IDENTITY = "current_identity"  // 当前身份
    const val SP_CURRENT_USERID = "current_userId" // 当前用户id
    const val SP_CURRENT_USERNAME = "current_userName" // 当前用户名称
    const val SP_CURRENT_DEPID = "current_depId"    //  当前账号绑定部门id   是当前的区县id  或学校ID 根据身份有区分
    const val SP_CURRENT_DEPNAME = "current_depName"    //  和账号绑定部门名称  是区县名称  或学校名称  根据身份有区分

    const val SP_SKIP_HISTORY_DATA = "sp_skip_history_data" // 第一次登录跳过历史数据
    const val SP_ADVERTISE_DATA = "sp_advertise_data" // 广告数据
    const val SP_CURRENT_IS_SHOW_MONEY = "sp_current_is_show_money" // 是否展示金额

    const val SP_EMAIL = "sp_email"  // 保存邮箱
    const val SP_PHONE = "sp_phone"    // 保存手机号
    const val SP_PHONE_CODE = "sp_phone_code"   // 手机号前缀英文  用于多国账号登录转换
    const val SP_NICKNAME = "sp_nickname"   // 保存昵称
    const val SP_GENDER = "sp_gender"   // 保存性别
    const val SP_AVATAR = "sp_avatar"   // 头像
    const val SP_EXPERT_FILE = "sp_expert_file"   // 是否是专家用户
    const val SP_REGISTER_SELECT_SUBJECT = "sp_register_select_subject" // 注册选择的学段
    const val SP_REGISTER_SELECT_GRADE_ID = "sp_register_select_grade_id" // 注册选择的年级ID
    const val SP_REGISTER_SELECT_CLASS_ID = "sp_register_select_class_id" // 注册选择的班级ID
    const val SP_REGISTER_SELECT_SCHOOL_ID = "sp_register_select_school_id" // 注册选择的学校ID
    const val SP_REGISTER_SELECT_PORT = "sp_register_select_port" // 注册选择的港澳台专属编码
    const val SP_DEFAULT_STUDENT_ID = "sp_default_student_id" // 默认身份学生id
    const val SP_DEFAULT_STUDENT_NAME = "sp_default_student_name" // 默认身份学生名称
    const val SP_DEFAULT_STUDENT_SCHOOL_ID = "sp_default_student_school_id" // 默认身份学生学校ID
    const val SP_DEFAULT_STUDENT_GRADE_AND_CLASS = "sp_default_student_grade_and_class" // 默认身份年级和班级名称
    const val SP_DEFAULT_STUDENT_CLASS = "sp_default_student_class" // 默认身份班级名称
    const val SP_CREATE_SCHOOL_NAME = "sp_create_school_name"   //  创建学校的名称
    const val SP_CREATE_SCHOOL_PROVINCE = "sp_create_school_province"   //  创建学校的省ID
    const val SP_CREATE_SCHOOL_CITY = "sp_create_school_city"   //  创建学校的市ID
    const val SP_CREATE_SCHOOL_COUNTY = "sp_create_school_county"   //  创建学校的区县ID
    const val SP_CREATE_SCHOOL_ADDRESS = "sp_create_school_address"   //  创建学校的地址
    const val SP_TOKEN = "sp_token"   //  token

    const val SP_ACCOUNT = "account" // 手机号码
    const val SP_LANGUAGE = "language" // 当前全局语言  拼音  /  英文  /   默认
    const val SP_NAME = "save_name"
    /**
     * File name of the second store, the one that removeAllSp leaves untouched.
     */
    const val SP_NOT_CLEAR_NAME = "not_clear_name"
    const val SP_IS_FIRST = "is_first"  //  本地是否部署
    const val SP_IS_ALWAYS_ON = "is_always_on"  // 是否始终保持连接
    const val SP_SERVER_TYPE = "sp_server_type"  // IP / 域名
    const val SP_WEIXIN_APPID = "sp_weixin_appid"
    const val SP_QQ_APPID = "YOUR_QQ_APPID"
    const val SP_APP_AUTHORITIES = "com.obvera.customer.provider"

    /**
     * Opens both files in MODE_PRIVATE so only this app can read them; calling it again just
     * rebinds the same files.
     */
    fun init(context: Context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        mEditor = mPreferences.edit()
        notClearPreferences = context.getSharedPreferences(SP_NOT_CLEAR_NAME, Context.MODE_PRIVATE)
        notClearEditor = notClearPreferences.edit()
    }

    /**
     * Passing null removes the key, so a later getStringSp returns "" instead of null.
     */
    fun putSp(key: String, value: String?) {
        mEditor.putString(key, value)
        mEditor.apply()
    }

    fun putSp(key: String, value: Boolean) {
        mEditor.putBoolean(key, value)
        mEditor.apply()
    }

    fun putSp(key: String, value: Long) {
        mEditor.putLong(key, value)
        mEditor.apply()
    }

    fun putSp(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.apply()
    }

    /**
     * Same as putSp but writes to the second file, so the value survives removeAllSp.
     */
    fun putNotSp(key: String, value: String?) {
        notClearEditor.putString(key, value)
        notClearEditor.apply()
    }

    fun putNotSp(key: String, value: Boolean) {
        notClearEditor.putBoolean(key, value)
        notClearEditor.apply()
    }

    fun putNotSp(key: String, value: Long) {
        notClearEditor.putLong(key, value)
        notClearEditor.apply()
    }

    fun putNotSp(key: String, value: Int) {
        notClearEditor.putInt(key, value)
        notClearEditor.apply()
    }


    /**
     * Returns "" when the key is missing, so callers should check for empty rather than for null.
     */
    fun getStringSp(key: String): String? {
        return mPreferences.getString(key, "")
    }


    /**
     * A missing key reads as false, the same as a stored false.
     */
    fun getBooleanSp(key: String): Boolean {
        return mPreferences.getBoolean(key, false)
    }


    /**
     * A missing key reads as 0L, the same as a stored zero.
     */
    fun getLongSp(key: String): Long {
        return mPreferences.getLong(key, 0L)
    }


    fun getIntSp(key: String): Int {
        return mPreferences.getInt(key, 0)
    }

    fun getStringNotSp(key: String): String? {
        return notClearPreferences.getString(key, "")
    }

    fun getBooleanNotSp(key: String): Boolean {
        return notClearPreferences.getBoolean(key, false)
    }

    fun getLongNotSp(key: String): Long {
        return notClearPreferences.getLong(key, 0)
    }

    fun getIntNotSp(key: String): Int {
        return notClearPreferences.getInt(key, 0)
    }

    /**
     * Lets the caller pick the value for a missing key; for example, getIntNotSp(k, -1) returns -1
     * if k was never written, while getIntNotSp(k) would return 0.
     */
    fun getIntNotSp(key: String, defV: Int): Int {
        return notClearPreferences.getInt(key, defV)
    }

    fun removeSp(key: String) {
        mEditor.remove(key)
        mEditor.apply()
    }

    fun removeNotSp(key: String) {
        notClearEditor.remove(key)
        notClearEditor.apply()
    }

    /**
     * Clears only the "save_name" file; keys in "not_clear_name" stay until removeAllNotSp is
     * called.
     */
    fun removeAllSp() {
        mEditor.clear()
        mEditor.apply()
    }

    fun removeAllNotSp() {
        notClearEditor.clear()
        notClearEditor.apply()
    }

}
