package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.HealthClassBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/** 查看活动详情
 */
class ActInfoFindByIdCallback(private val resultListener: OnResultListener<HealthClassBean>, context: Context) : MyCallBack(context) {
    /**
     * code and msg must both be present. If either is missing, the JSONException is caught and
     * passed to onError after its stack trace is printed.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "查看活动详情 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 counts as success, as do positive codes. Negative codes pass msg to onError.
            if (code >= 0) {
                // data is read as text and mapped onto a single HealthClassBean.
                val bean = Gson().fromJson(jsonObject.getString("data"), HealthClassBean::class.java)
                resultListener.onSuccess(bean)
            } else {
                resultListener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
