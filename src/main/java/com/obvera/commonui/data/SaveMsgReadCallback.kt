/*
 * Reports the server's answer to marking a message as read. onSuccessful passes msg to onSuccess
 * for code zero or above and to onError below zero.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 阅读信息
 */
class SaveMsgReadCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "阅读信息 $jsonObject")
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
            // A body without "code" or "msg" ends here, with the exception text in place of msg
            // and no throwable.
            listener.onError(e.toString(), null)
        }
    }
}
