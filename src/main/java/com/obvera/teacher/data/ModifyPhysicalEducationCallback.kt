/*
 * Reports the server reply to adding or editing a physical education assignment to an
 * OnResultListener of String. In both outcomes the payload is the reply's msg text: onSuccess gets
 * it for a code of zero or more, and onError gets it for a negative code.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 新增/修改体育作业
 */
class ModifyPhysicalEducationCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "新增修改体育作业 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // A code of 0 counts as success. Only negative codes, such as -1, take the onError
            // branch.
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // onError reaches the listener on a JSONException.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
