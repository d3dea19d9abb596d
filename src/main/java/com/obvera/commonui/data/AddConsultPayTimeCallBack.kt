/*
 * Turns the server's reply to a request that extends a paid expert consultation into a listener
 * callback. The reply is logged, then its code and msg decide whether the listener gets onSuccess
 * or onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class AddConsultPayTimeCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","延长专家咨询 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero counts as success, so code 0 passes msg to onSuccess, while code -1 passes the
            // same msg to onError.
            if (code >= 0){
                resultListener.onSuccess(msg)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
