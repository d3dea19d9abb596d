/*
 * Maps the reply to a delete-sub-plan request onto a String listener. The body's code picks the
 * path, and msg is passed along.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class DeletePlanDataCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The raw body is logged under the MineRepository class name before parsing.
        LogUtils.i(MineRepository::class.java.simpleName, "删除子计划 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero and above succeed: code 0 calls onSuccess(msg), and code -1 calls onError(msg,
            // null).
            if (code >= 0){
                listener.onSuccess(msg)
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A body lacking code or msg ends here, and the listener's onError runs.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
