package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/** 延长专家咨询
 */
class AddConsultPayTimeCallback(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    /**
     * code and msg must both be present. If either is missing, the exception is caught,
     * printed and passed to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "延长专家咨询 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // No data field is read. On success the result is msg itself, and code 0 counts as
            // success.
            if (code >= 0) {
                resultListener.onSuccess(msg)
            } else {
                resultListener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
