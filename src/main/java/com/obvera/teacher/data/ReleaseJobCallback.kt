/*
 * Reports the server reply to publishing or unpublishing a physical education assignment to an
 * OnResultListener of String. The msg text goes to onSuccess when code is zero or more and to
 * onError when code is negative.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 发布/取消发布体育作业
 */
class ReleaseJobCallback(listener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "发布/取消发布体育作业 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // The same path serves both publishing and unpublishing. Only the sign of code decides
            // the outcome, with 0 counted as success.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The listener gets onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }

}
