package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.HealthTypeMoreResult
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/** 获取健康类别更多列表
 */
class GetHealthTypeMoreListCallback(private val resultListener: OnResultListener<HealthTypeMoreResult>, context: Context) : MyCallBack(context) {
    /**
     * code and msg are required. On success data must be a JSON object; an array or missing data
     * is caught and reported to the listener as an error.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取健康类别更多列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 counts as success, the same as positive codes.
            if (code >= 0) {
                // The object is mapped whole onto HealthTypeMoreResult, not onto a list.
                val result = Gson().fromJson(jsonObject.getJSONObject("data").toString(), HealthTypeMoreResult::class.java)
                resultListener.onSuccess(result)
            } else {
                resultListener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.message ?: "", null)
        }
    }
}
