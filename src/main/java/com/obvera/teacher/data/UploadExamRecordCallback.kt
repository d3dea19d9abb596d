/*
 * Reports the server reply to entering exam data to an OnResultListener of String. The msg text
 * goes to onSuccess when code is zero or more and to onError when code is negative. Failed JSON
 * reads are reported through onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 录入考试数据
 */
class UploadExamRecordCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "录入考试数据 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 counts as a successful upload, and code -1 routes msg to onError.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Malformed responses notify the listener through onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
