/*
 * Parses a response whose data is a JSON object into an ExpertPayBean. The bean goes to onSuccess
 * when code is 0 or more, and msg or the JSON error text goes to onError otherwise.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ExpertPayBean
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class RechargeCallback(private val listener: OnResultListener<ExpertPayBean>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "充值 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // getJSONObject requires data to be an object. An array, a plain string or a
                // missing key throws JSONException, which ends in onError.
                val info = Gson().fromJson(
                    jsonObject.getJSONObject("data").toString(), ExpertPayBean::class.java
                )
                listener.onSuccess(info)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
