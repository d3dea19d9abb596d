package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/** 删除咨询订单
 */
class DeleteConsultPayCallback(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    /**
     * code and msg must both be present. If either is missing, the exception is caught,
     * printed and passed to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "删除咨询订单 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Success includes code 0. No data is read, so msg is passed on as the result.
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
