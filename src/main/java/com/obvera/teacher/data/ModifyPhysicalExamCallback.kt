/*
 * Turns the server reply to adding or editing a physical exam into an OnResultListener call. When
 * code is zero or above, it passes the msg string to onSuccess; otherwise it passes msg to
 * onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 新增/修改体育考试
 */
class ModifyPhysicalExamCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "新增修改体育考试 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                // The second onError argument is null here, so the listener gets only the message
                // text.
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing field ends here with an onError callback.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
