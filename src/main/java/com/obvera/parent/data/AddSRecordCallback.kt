/*
 * Turns a server reply into a listener call: a code of zero or more passes msg to onSuccess, a
 * negative code passes msg to onError, and a JSONException from a lookup passes its toString text
 * to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**  免费报名
 */
class AddSRecordCallback(private val resultListener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {
    /**
     * code and msg are both required. A missing key is caught below, printed and
     * passed to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "免费报名 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero counts as success, so only a negative code is reported as an error.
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
