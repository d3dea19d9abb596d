/*
 * Reports the result of binding a student after logging the raw reply. The listener receives the
 * server's msg on both paths, and only the sign of code separates them.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class BindStudentCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","绑定学生 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero and any positive code mean success, so code 3 passes msg to onSuccess and code
            // -2 passes it to onError.
            if (code >= 0){
                resultListener.onSuccess(msg)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSONException from a missing field turns into onError carrying the exception's
            // text.
            resultListener.onError(e.toString(), null)
        }
    }
}
