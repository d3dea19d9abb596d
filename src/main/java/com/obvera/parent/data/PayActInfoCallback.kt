/*
 * Handles a paid-signup response by turning its "data" object into an ExpertPayBean for the
 * listener from the constructor. After logging the raw JSON it checks "code". Zero or above parses
 * data, and below zero reports "msg" through onError.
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

class PayActInfoCallback(listener: OnResultListener<ExpertPayBean>,
                         context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ExpertPayBean>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "付费报名 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            // getJSONObject throws when data is absent, null or not an object, so such a success
            // reply still lands in the catch.
            if (code >= 0) {
                //返回成功
                var bean = Gson().fromJson(
                    jsonObject.getJSONObject("data")
                        .toString(), ExpertPayBean::class.java
                )
                listener.onSuccess(bean)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Unlike the other callbacks, this one passes only the exception message, falling back
            // to toString when the message is null.
            listener.onError(e.message ?: e.toString(), null)
        }
    }

}
