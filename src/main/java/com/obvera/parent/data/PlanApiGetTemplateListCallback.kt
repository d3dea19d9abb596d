/*
 * Decodes the plan template list response into PlanBean objects and reports it through the
 * listener. A code at or above zero is success, and a code below zero reports msg. A missing or
 * mistyped field reports the JSONException text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.PlanBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class PlanApiGetTemplateListCallback(var listener: OnResultListener<ArrayList<PlanBean>>, context: Context)
    : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "查询计划模板列表 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val dataArry = ArrayList<PlanBean>()
                // getJSONArray throws if data is absent or is not an array, which lands in the
                // catch below. An empty array gives an empty list.
                val dataArray = jsonObject.getJSONArray("data")
                // The dedicated TypeToken lets Gson build PlanBean elements rather than generic
                // maps.
                val data = Gson().fromJson<ArrayList<PlanBean>>(dataArray.toString(), PlanApiGetTemplateListTypeToken().type)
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
