/*
 * Turns a recharge reply into one listener call: a non-negative "code" sends the "data" object to
 * onSuccess as an ExpertPayBean, and a negative one sends "msg" to onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.ExpertPayBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

/**
 * 充值
 */
class RechargeCallback(
    private val listener: OnResultListener<ExpertPayBean>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "充值 " + jsonObject)
        try {
            // getInt and getString throw when the key is absent or has the wrong type, so a reply
            // without "code" or "msg" ends in the catch below.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val jsonObj = jsonObject.getJSONObject("data")
                // The "data" object is turned back into text and parsed by Gson into the bean.
                val expertPayBean = Gson().fromJson(jsonObj.toString(), ExpertPayBean::class.java)
                listener.onSuccess(expertPayBean)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
