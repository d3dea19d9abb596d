/*
 * Reports the result of the save-empower request. It forwards the server's msg on both paths, so
 * the caller receives the server text whether the code signals success or failure.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The listener is private and set once at construction, unlike the public var listeners in the
 * neighbouring callbacks.
 */
class SaveEmpowerCallback(private var listener: OnResultListener<String>, context: Context) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "新增授权 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener.onSuccess(msg)
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // JSON problems, such as a missing code or msg, reach onError as the exception's
            // toString text with a null second argument.
            listener.onError(e.toString(), null)
        }
    }

}
