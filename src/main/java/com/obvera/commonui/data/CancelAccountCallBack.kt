/*
 * Forwards the reply to an account cancellation request without logging it. A non-negative code
 * passes msg to onSuccess, and a negative one passes it to onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import org.json.JSONException
import org.json.JSONObject

class CancelAccountCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                resultListener.onSuccess(msg)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A reply without a readable code or msg reports the exception's text as the error.
            resultListener.onError(e.toString(), null)
        }
    }
}
