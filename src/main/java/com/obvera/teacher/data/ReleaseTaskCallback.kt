/*
 * Passes the server reply to publishing or unpublishing a task on to an OnResultListener of
 * String. When code is zero or more, onSuccess receives the msg text; when code is negative,
 * onError receives it.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 发布/取消发布任務
 */
class ReleaseTaskCallback(listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "发布/取消发布任务 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // The success test is code >= 0, so 0 succeeds and -1 fails. No other field of the
            // reply is read.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // onError is called on a parse error.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }

}
