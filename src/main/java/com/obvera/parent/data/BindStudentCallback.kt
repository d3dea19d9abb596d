/*
 * Reports the outcome of a bind-student request to a String listener, based on the code and msg
 * fields of the reply body.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class BindStudentCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The raw body is logged under the MineRepository class name before any field is read.
        LogUtils.i(MineRepository::class.java.simpleName, "绑定学生 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // A non-negative code is success: code 0 calls onSuccess(msg), and code -3 calls
            // onError(msg, null).
            if (code >= 0){
                listener.onSuccess(msg)
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A body missing code or msg lands here, and the listener is told through onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
