package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class BindMyClassTeacherCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","设置科目任教老师 $jsonObject")
        // A missing code or msg throws JSONException, which is printed, and the listener then
        // gets onError with the exception text.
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
            resultListener.onError(e.toString(), null)
        }
    }
}
