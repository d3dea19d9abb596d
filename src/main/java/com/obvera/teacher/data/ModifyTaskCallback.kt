/*
 * Reports the server reply to adding or editing a task to an OnResultListener of String. It
 * forwards the msg text to onSuccess for a code of zero or more and to onError for a negative
 * code.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 新增/修改任務
 */
class ModifyTaskCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "新增修改任务 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // For example, code 0 with msg "ok" calls onSuccess("ok"), while code -1 sends msg to
            // onError.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Parse errors reach onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
