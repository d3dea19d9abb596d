/*
 * Reads a server reply and hands the listener the data field as a string when the code is zero or
 * more, or msg through onError when it is negative. A JSONException from any lookup reaches
 * onError as its toString text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/** 是否显示金额(默认不要显示)
 */
class CheckShowMoneyCallback(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    /**
     * Needs code and msg, and also data on success. Any missing key is caught, printed and
     * passed to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "是否显示金额(默认不要显示) $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // getString turns a numeric or boolean data value into its string form, so a value
                // of true reaches the listener as "true".
                val `data` = jsonObject.getString("data")
                resultListener.onSuccess(`data`)
            } else {
                resultListener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
