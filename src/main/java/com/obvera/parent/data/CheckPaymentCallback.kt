/*
 * Reads the reply to a payment-status check. When the code is non-negative, the data field is
 * parsed as an ExpertOrderListBean and given to the listener. Otherwise msg goes to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class CheckPaymentCallback(private val listener: OnResultListener<ExpertOrderListBean>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The raw body is logged under the MineRepository class name before parsing.
        LogUtils.i(MineRepository::class.java.simpleName, "判断是否支付成功 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            // msg is read before the branch, so a body without msg fails into the catch even when
            // code and data are present.
            val msg = jsonObject.getString("msg")
            // Worked example: code 0 leads to parsing data, and code -1 leads to onError(msg,
            // null) with data never touched.
            if (code >= 0){
                // Only data is parsed. A missing data key throws, and the catch below passes it
                // to the listener's onError.
                listener.onSuccess(Gson().fromJson(jsonObject.getString("data"), ExpertOrderListBean::class.java))
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
