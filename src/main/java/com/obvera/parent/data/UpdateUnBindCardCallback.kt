/*
 * Forwards the reply to a card unbinding request to the listener: msg goes to onSuccess for a code
 * of zero or above and to onError below zero.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 *
 * description: 解绑设备回调
 */
class UpdateUnBindCardCallback(private val listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "解绑设备 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 with msg "done" yields onSuccess("done"), and code -3 yields onError(msg,
            // null).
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
