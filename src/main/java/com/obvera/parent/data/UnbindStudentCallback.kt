/*
 * Turns the server's reply to a student unbind request into a call on the listener: its msg goes
 * to onSuccess or onError according to the sign of code.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class UnbindStudentCallback(private val listener: OnResultListener<String>, context: Context) :MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "解绑学生 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero counts as success: {"code":0,"msg":"ok"} gives onSuccess("ok"), while code -1
            // passes msg to onError.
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
