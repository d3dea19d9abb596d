package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 删除考试
 */
internal class DeleteExamCallback(private val listener : OnResultListener<String>, context: Context) : MyCallBack(context){
    /**
     * Code zero or above is success, and the server's msg goes to onSuccess. If a field is
     * missing, the stack trace is printed and the listener is told through onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "删除考试 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener.onSuccess(msg)
            } else {
                listener.onError(msg, null)
            }
        } catch (e : JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
