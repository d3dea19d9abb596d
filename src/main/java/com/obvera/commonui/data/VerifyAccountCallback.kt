/*
 * Forwards the reply's "msg" to the listener, choosing onSuccess for a "code" of zero or more and
 * onError otherwise. A JSONException from reading either field is reported through onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 验证账号
 */
class VerifyAccountCallback(
    private val listener: OnResultListener<String>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "验证账号 " + jsonObject)
        try {
            // A "code" sent as a numeric string such as "1" is still read by getInt, while
            // non-numeric text throws into the catch.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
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
