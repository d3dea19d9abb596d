/*
 * Passes the reply to a QQ account binding request on to the listener. A non-negative code sends
 * msg to onSuccess, and a negative one sends it to onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class BindQqAuthCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","绑定QQ账号 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // The test is code >= 0, so a reply with code 0 is still reported as a successful
            // binding.
            if (code >= 0) {
                resultListener.onSuccess(msg)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // If code or msg is absent or not convertible, the exception's text replaces msg in
            // the error callback.
            resultListener.onError(e.toString(), null)
        }
    }
}
