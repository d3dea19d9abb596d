/*
 * Parses a teacher profile response. For a non-negative code, onSuccessful converts the "data"
 * object into a TeacherBean through Gson and hands it to onSuccess. Otherwise msg or the exception
 * text goes to onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.TeacherBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

/**
 * 查看教师(个人)信息
 */
class TeacherInfoCallback(private val listener: OnResultListener<TeacherBean>, context: Context) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "查看教师(个人)信息 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                // getJSONObject requires "data" to be a JSON object. A missing key, an array or
                // JSON null throws JSONException and reaches the catch block.
                val data: String = jsonObject.getJSONObject("data").toString()
                val mGson = Gson()
                val teacher: TeacherBean = mGson.fromJson(data, TeacherBean::class.java)

                listener.onSuccess(teacher)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
