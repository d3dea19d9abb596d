/*
 * Fetches one task's details. When the code is zero or more, it decodes the data object into a
 * ParentManageBean and hands the bean to onSuccess. A negative code reports msg, and a missing or
 * mistyped field reports the JSONException text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ParentManageBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class TaskInfoFindByIdCallback(var listener: OnResultListener<ParentManageBean>, context: Context)
    : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "任务详情 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // This local jsonObject shadows the parameter and holds only the data object.
                // getJSONObject throws if data is missing or is not an object.
                val jsonObject = jsonObject.getJSONObject("data")
                // The object is turned back into text so Gson can map it onto ParentManageBean.
                val data = Gson().fromJson<ParentManageBean>(jsonObject.toString(), ParentManageBean::class.java)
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
