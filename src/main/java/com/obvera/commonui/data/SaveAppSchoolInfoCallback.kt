/*
 * Reports a reply to the listener by the sign of "code": zero or more hands the "data" field as a
 * string to onSuccess, and below zero hands "msg" to onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 创建学校
 */
class SaveAppSchoolInfoCallback(
    private val listener: OnResultListener<String>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "创建学校 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero and above count as success. A failure reply may come without "data".
            if (code >= 0) {
                // If "data" is absent, this throws after the code check, and the catch turns the
                // reply into an onError call.
                listener.onSuccess(jsonObject.getString("data"))
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException){
            e.printStackTrace()
            // The listener sees the exception text, not the server's "msg", when the reply cannot
            // be read.
            listener.onError(e.toString(), null)
        }
    }
}
