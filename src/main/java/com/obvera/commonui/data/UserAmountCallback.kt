/*
 * Fetches the user's balance as text. For a non-negative code, onSuccessful passes the raw "data"
 * value to onSuccess without parsing it as a number.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class UserAmountCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "获取余额 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                // getString converts a numeric value to text, so a data value of 12.5 arrives as
                // "12.5". A missing key throws JSONException.
                val data: String = jsonObject.getString("data")
                listener.onSuccess(data)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
