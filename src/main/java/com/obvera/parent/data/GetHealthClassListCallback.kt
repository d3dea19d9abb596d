/*
 * Turns a server reply into an ArrayList of HealthClassBean for the listener. A code of zero or
 * more leads Gson to parse the data array with GetHealthClassListTypeToken, while a negative code
 * or a JSONException ends in onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.HealthClassBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/** 获取健康课堂列表
 */
class GetHealthClassListCallback(private val resultListener: OnResultListener<ArrayList<HealthClassBean>>, context: Context) : MyCallBack(context) {
    /**
     * code and msg are required. A missing key, or data that is not a JSON array, is caught below
     * and passed to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取健康课堂列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero counts as success here, so only a negative code reports msg as an error.
            if (code >= 0) {
                // getJSONArray throws if data is an object rather than an array, before Gson runs.
                val result = Gson().fromJson<ArrayList<HealthClassBean>>(jsonObject.getJSONArray("data").toString(), GetHealthClassListTypeToken().type)
                resultListener.onSuccess(result)
            } else {
                resultListener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
