/*
 * Reports the result of a password change by reading only code and msg from the response. No
 * "data" field is parsed, and msg is the payload for both outcomes.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class ModifyPasswordCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "修改密码 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            // For example, code 0 delivers msg to onSuccess, while code -2 delivers it to onError
            // with a null throwable.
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
