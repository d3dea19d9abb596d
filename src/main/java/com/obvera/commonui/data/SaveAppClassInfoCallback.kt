package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 创建班级
 */
class SaveAppClassInfoCallback(
    private val listener: OnResultListener<String>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "创建班级 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // "data" is read before the code is checked, so a failure reply without it throws into
            // the catch, and onError gets the exception text instead of msg.
            val data = jsonObject.getString("data")
            // Zero and above count as success.
            if (code >= 0) {
                listener.onSuccess(data)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
