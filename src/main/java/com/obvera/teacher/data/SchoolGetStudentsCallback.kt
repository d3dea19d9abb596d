/*
 * Decodes one student's detail record from a server reply and delivers it as a StudentBean to an
 * OnResultListener. When code is zero or above, it re-serializes the data object and has Gson map
 * it onto StudentBean. A negative code sends msg to onError. JSON read errors from the org.json
 * calls are caught and reported through onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.StudentBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 学生信息详情 返回值回调
 */
class SchoolGetStudentsCallback(listener: OnResultListener<StudentBean>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<StudentBean>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "学生信息详情 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 counts as success, so only negative codes skip the data lookup.
            if (code >= 0) {
                // Throws when "data" is missing or not an object, so onError fires. A
                // JsonSyntaxException from Gson is not caught here.
                val student = Gson().fromJson<StudentBean>(jsonObject.getJSONObject("data").toString(), StudentBean::class.java)

                listener?.onSuccess(student)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The listener receives onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
