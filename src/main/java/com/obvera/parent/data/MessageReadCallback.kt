/*
 * Reports the outcome of a call that returns no payload: a code of 0 or more hands msg to
 * onSuccess, a negative code hands it to onError, and JSON read errors hand the exception text to
 * onError.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class MessageReadCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "阅读信息 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // The listener gets the msg text itself; data is never read.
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
