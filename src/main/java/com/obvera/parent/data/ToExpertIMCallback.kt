/*
 * Decodes the expert IM response into an ExpertIMBean. A code of zero or more passes the bean to
 * onSuccess, while a negative code or a JSON error reaches onError with msg or the exception text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ExpertIMBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class ToExpertIMCallback(var listener: OnResultListener<ExpertIMBean>, context: Context)
    : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "进行专家咨询 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // The local jsonObject shadows the parameter and is only the data object. If data
                // is absent or is not an object, JSONException is raised.
                val jsonObject = jsonObject.getJSONObject("data")
                val data = Gson().fromJson<ExpertIMBean>(jsonObject.toString(), ExpertIMBean::class.java)
                listener.onSuccess(data)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
