/*
 * Reports the outcome of a call without a payload. Codes of 0 or more pass msg to onSuccess,
 * negative codes pass it to onError, and JSON read errors pass the exception text to onError.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class SetDefaultStudentCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "设置为默认学生 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // Only the msg string reaches the listener; any data field in the response is
                // ignored.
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
