/*
 * Reports the outcome of applying to become an expert by reading code and msg from the reply. On
 * success the listener gets a fixed text, not the server's msg.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class ApplyExpertCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","申请成为专家 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0){
                // The literal "success" is sent whatever msg says, so callers only see the
                // server's message when the code is negative.
                resultListener.onSuccess("success")
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A reply missing code or msg lands here, and the listener gets the exception text as
            // its error.
            resultListener.onError(e.toString(), null)
        }
    }
}
