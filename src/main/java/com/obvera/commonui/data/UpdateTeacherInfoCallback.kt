/*
 * Reduces a reply to a yes or no for the listener: any non-negative "code" gives onSuccess with
 * the fixed text "success", ignoring "msg" and "data", and a negative code gives onError with
 * "msg".
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 修改教师(个人)信息
 */
class UpdateTeacherInfoCallback(
    private val listener: OnResultListener<String>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "修改教师(个人)信息 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            // msg is read before the branch, so a reply without it fails through the catch even
            // when code is non-negative.
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener.onSuccess("success")
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
