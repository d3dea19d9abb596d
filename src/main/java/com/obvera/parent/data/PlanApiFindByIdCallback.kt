/*
 * Parses one plan's detail response into a HealthClassBean and passes it to the listener from the
 * constructor. onSuccessful logs the reply and checks "code", where zero or more succeeds. A
 * negative code forwards "msg" to onError, and JSON read errors also go to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.HealthClassBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class PlanApiFindByIdCallback(listener: OnResultListener<HealthClassBean>,
                              context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<HealthClassBean>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "查询计划详情 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            // Unlike the other detail callbacks, this one fetches data with getString, which
            // yields the value's text form. Gson can therefore read either an embedded object or a
            // string holding JSON.
            if (code >= 0) {
                //返回成功
                var bean = Gson().fromJson(
                    jsonObject.getString("data"),
                    HealthClassBean::class.java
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
