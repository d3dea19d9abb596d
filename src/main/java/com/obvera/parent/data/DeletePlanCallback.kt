/*
 * Maps the reply to a delete-plan request onto a String listener, choosing success or error from
 * the body's code and passing msg along.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class DeletePlanCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The raw body is logged under the MineRepository class name first.
        LogUtils.i(MineRepository::class.java.simpleName, "删除计划 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // A non-negative code means success: code 0 gives onSuccess(msg), and code -5 gives
            // onError(msg, null).
            if (code >= 0){
                listener.onSuccess(msg)
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing code or msg is caught here, and the listener then gets onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
