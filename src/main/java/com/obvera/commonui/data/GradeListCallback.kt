/*
 * Turns a grade-list response into an ArrayList of GradeBean for an OnResultListener. A
 * non-negative code sends the parsed "data" array to onSuccess, while a negative code or a
 * JSONException goes to onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.GradeBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class GradeListCallback(private val listener: OnResultListener<ArrayList<GradeBean>>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "获取年级列表 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            // Code 0 counts as success. For code -1 the server's msg goes to onError with a null
            // throwable.
            if (code >= 0) {
                val gradeList = ArrayList<GradeBean>()
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // GradeBean items rather than generic maps.
                val gradeTypeToken: TypeToken<ArrayList<GradeBean>> =
                    object : TypeToken<ArrayList<GradeBean>>() {}
                val data: String = jsonObject.getJSONArray("data").toString()
                val mGson = Gson()
                val listGrade: ArrayList<GradeBean> = mGson.fromJson(data, gradeTypeToken.type)

                listener.onSuccess(listGrade)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // The exception itself is passed as the second argument here.
            listener.onError(e.toString(), e)
        }
    }
}
