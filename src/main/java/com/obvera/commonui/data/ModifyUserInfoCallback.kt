/*
 * Reports the outcome of a user-info update. The response's msg goes to onSuccess for a
 * non-negative code and to onError for a negative one.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 修改用户信息
 */
class ModifyUserInfoCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    /**
     * Only JSONException from reading "code" or "msg" is caught, and its text is sent to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "修改用户信息 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                listener.onSuccess(msg)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
