/*
 * Converts the reply to a delete-authorization request into a single listener call, chosen by the
 * body's code and carrying its msg.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class DeleteEmpowerCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The raw body is logged under the MineRepository class name before parsing.
        LogUtils.i(MineRepository::class.java.simpleName, "删除授权 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero is success here: code 0 gives onSuccess(msg), and code -2 gives onError(msg,
            // null).
            if (code >= 0){
                listener.onSuccess(msg)
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing code or msg is printed here and passed to the listener's onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
