/*
 * Extracts the data value of a code/msg/data response as a string and hands it to onSuccess for
 * codes of 0 or more. Negative codes and JSON read errors go to onError.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class UserAmountCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "获取余额 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // getString also accepts a numeric data value and returns its text, e.g. data 12.5
                // yields "12.5"; a missing data key throws into the catch.
                val money = jsonObject.getString("data")
                listener.onSuccess(money)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
