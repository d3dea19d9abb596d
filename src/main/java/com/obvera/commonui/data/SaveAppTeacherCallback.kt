/*
 * Maps a reply to one listener call by the sign of "code" and hands the server's "msg" to
 * whichever side is chosen, so onSuccess and onError both receive the same field.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 创建教师身份并设置为该班级任教老师
 */
class SaveAppTeacherCallback(
    private val listener: OnResultListener<String>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "创建教师身份并设置为该班级任教老师 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // No "data" field is read, so a success reply needs only "code" and "msg"; for
                // example, code 0 with msg "ok" yields onSuccess("ok").
                listener.onSuccess(msg)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
