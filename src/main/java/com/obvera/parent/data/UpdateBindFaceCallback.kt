/*
 * Handles the reply to a face device binding request by passing its msg to the listener, as a
 * success for a non-negative code and as an error for a negative one.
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
 * description: 绑定设备回调
 */
class UpdateBindFaceCallback(private val listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "绑定人脸设备 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // For example, code 2 still succeeds; only values below zero, such as -1, go to
            // onError with a null second argument.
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
