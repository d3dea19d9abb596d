/*
 * Passes the server reply to publishing or unpublishing a psychological test on to an
 * OnResultListener of String. The reply's msg goes to onSuccess for a code of zero or above and to
 * onError otherwise.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 发布/取消发布心理测试
 */
class ReleasePsychologicalTestCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "发布/取消发布心理测试 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 counts as success here, so a reply of code 0 with any msg calls onSuccess
            // with that msg.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The error is delivered to the listener's onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
