/*
 * Reads an expert-payment info response and gives the listener an ExpertPayBean built from the
 * "data" object. The reply is logged first, and then "code" picks the path. Zero or more parses
 * data with Gson, and a negative code sends "msg" to onError.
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

/**
 * 支付专家信息
 */
class PayExpertInfoCallback(listener: OnResultListener<ExpertPayBean>,
                            context: Context
) :
    MyCallBack(context) {
    /**
     * Set once in init from the constructor argument and used for every result of onSuccessful.
     */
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
            // Any JSONException from reading code, msg or data is reported with its full text,
            // exception class name included.
            listener.onError(e.toString(), null)
        }
    }

}
