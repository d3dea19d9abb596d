/*
 * Turns one consult-order response into an ExpertOrderListBean and hands it to the listener given
 * at construction. onSuccessful logs the raw JSON and reads "code" and "msg". When code is zero or
 * more, Gson parses the "data" object. A negative code passes the server's msg to onError, and a
 * JSONException passes its text there instead.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class ConsultPayToParentByIdCallback(listener: OnResultListener<ExpertOrderListBean>,
                                     context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ExpertOrderListBean>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "查看咨询订单信息 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            // Zero counts as success: code 0 or 200 parses data, while code -1 reports msg.
            if (code >= 0) {
                //返回成功
                var bean = Gson().fromJson(
                    jsonObject.getJSONObject("data")
                        .toString(), ExpertOrderListBean::class.java
                )
                listener.onSuccess(bean)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
