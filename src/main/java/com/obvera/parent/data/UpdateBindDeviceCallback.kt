/*
 * Reads the reply to a device binding request and forwards its msg to the listener, choosing
 * onSuccess for a code of zero or more and onError otherwise.
 */
package com.obvera.parent.data

import android.app.Activity

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 *
 * description: 绑定设备回调
 */
class UpdateBindDeviceCallback(private val activity: Activity,private val listener: OnResultListener<String>) :
    MyCallBack(activity) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "绑定设备 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener.onSuccess(msg)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing or malformed field lands here, so the listener still hears back, with the
            // exception text in place of msg.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
