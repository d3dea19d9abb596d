/*
 * Converts the reply to a delete-face-device request into a callback on a String listener, using
 * the reply's code and msg.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class DeleteBindFaceCallback(private val listener: OnResultListener<String>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The whole body is logged under the MineRepository class name first.
        LogUtils.i(MineRepository::class.java.simpleName, "删除人脸设备 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // The sign of code decides the path: 0 or above calls onSuccess(msg), so code 1
            // succeeds, and -1 calls onError(msg, null).
            if (code >= 0){
                listener.onSuccess(msg)
            }else{
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing code or msg ends up here, and the listener then gets onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
