/*
 * Reports the server reply to adding or editing a psychological test to an OnResultListener of
 * String. The msg text goes to onSuccess when code is zero or more and to onError when code is
 * negative. Failed JSON reads are reported through onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 新增/修改心理测试
 */
class ModifyPsychologicalTestCallback(listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {

    /**
     * The init block assigns this from the constructor argument. Each callback below reaches the
     * listener through a safe call.
     */
    private var listener: OnResultListener<String>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "新增修改心理测试 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            // If this key is absent, onError is called, even for success codes.
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener?.onSuccess(msg)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The listener is told through onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
