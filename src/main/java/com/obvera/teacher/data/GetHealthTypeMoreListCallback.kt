package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.HealthTypeMoreResult
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取健康类别更多列表
 */
internal class GetHealthTypeMoreListCallback(private val listener : OnResultListener<HealthTypeMoreResult>, context: Context) : MyCallBack(context){
    /**
     * Code zero or above is success. If "code" or "msg" is missing, the stack trace is
     * printed and the listener gets onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取健康类别更多列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // "data" must be a JSON object. A null or array value throws JSONException, so
                // onError gets the exception text.
                val data = jsonObject.getJSONObject("data")
                val result = Gson().fromJson(data.toString(), HealthTypeMoreResult::class.java)
                listener.onSuccess(result)
            } else {
                listener.onError(msg, null)
            }
        } catch (e : JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
