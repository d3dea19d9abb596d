/*
 * Reports the server reply to a request to become an administrator to an OnResultListener of
 * String. The msg text goes to onSuccess for a code of zero or more and to onError for a negative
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
 * 申请管理员 返回值回调
 */
class SetManagerTeacherCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "申请管理员 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // With code 0 the request counts as successful, and msg is passed on unchanged.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // onError is called here.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
