/*
 * Reports the result of deleting a message visible to the current user. It logs the reply, then
 * sends msg to onSuccess for a non-negative code and to onError otherwise.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class DeleteMsgCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","删除自己可以看到的消息 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 and above count as success, so a deletion reply with code 0 calls onSuccess.
            if (code >= 0) {
                resultListener.onSuccess(msg)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A missing code or msg reaches the listener as the exception's text.
            resultListener.onError(e.toString(), null)
        }
    }
}
