/*
 * Parses one homework task detail reply into a ContentBean and delivers it to the listener from
 * the constructor. The raw JSON is logged first. Then "code" decides whether Gson reads the "data"
 * object (zero or more) or "msg" goes to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ContentBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 作业任务详情
 */
class StudentTaskDetailCallback(listener: OnResultListener<ContentBean>,
                                    context: Context
) :
    MyCallBack(context) {
    /**
     * Written only in init, from the constructor argument.
     */
    private val listener: OnResultListener<ContentBean>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "作业详情 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            // data must be a JSON object here; a null or array value throws, and the catch reports
            // it as an error.
            if (code >= 0) {
                //返回成功
                var bean = Gson().fromJson(
                    jsonObject.getJSONObject("data")
                        .toString(), ContentBean::class.java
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
