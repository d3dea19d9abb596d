/*
 * Decodes a school-list reply. A non-negative "code" has Gson convert the "data" array into an
 * ArrayList of SchoolBean for onSuccess, using the Type held by SchoolListTypeToken. A negative
 * code sends "msg" to onError instead.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.SchoolBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * 查询学校列表
 */
class SearchSchoolCallback(
    private val listener: OnResultListener<ArrayList<SchoolBean>>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "查询学校列表 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // "data" must be a JSON array. An object or a missing key throws into the catch,
                // and the listener is told through onError.
                val jsonArray = jsonObject.getJSONArray("data")
                val schoolBeans = ArrayList<SchoolBean>()
                // A TypeToken subclass keeps the generic element type at runtime, so Gson builds
                // SchoolBean items rather than plain maps.
                val type = SchoolListTypeToken().type
                // The array is turned back into text and parsed again by Gson; an empty array []
                // gives an empty list that still goes to onSuccess.
                val schoolBean = Gson().fromJson(jsonArray.toString(), type) as ArrayList<SchoolBean>
                listener.onSuccess(schoolBean)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
