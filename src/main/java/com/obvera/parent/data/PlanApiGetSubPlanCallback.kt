/*
 * Turns a sub-plan detail response into one ChildPlanBean. A code of zero or more has Gson decode
 * the data field and passes the bean to onSuccess. A negative code passes the server's msg to
 * onError, and a JSON error passes the exception text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ChildPlanBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class PlanApiGetSubPlanCallback(var listener: OnResultListener<ChildPlanBean>,
                                context: Context) : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "查询子计划详情 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // getString also accepts an object value and returns its JSON text, which Gson
                // then parses into the bean. A missing data key raises JSONException.
                val dataStr = jsonObject.getString("data")
                val data = Gson().fromJson(dataStr, ChildPlanBean::class.java)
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
