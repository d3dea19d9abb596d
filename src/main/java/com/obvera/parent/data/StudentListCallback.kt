/*
 * Builds an ArrayList of StudentBean from a response's data array for the listener. Code and msg
 * are read first, codes of 0 or more go to onSuccess with the Gson-parsed list, and negative codes
 * go to onError with msg.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.StudentBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class StudentListCallback(private val listener: OnResultListener<ArrayList<StudentBean>>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "获取学生列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                var list = ArrayList<StudentBean>()
                // The TypeToken subclass tells Gson the list holds StudentBean items; data []
                // produces an empty list for onSuccess.
                list = Gson().fromJson(
                    jsonObject.getJSONArray("data").toString(),
                    object : TypeToken<ArrayList<StudentBean>>() {}.type
                )
                listener.onSuccess(list)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Any missing key or a non-array data value ends here, and the listener receives the
            // exception text in place of msg.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
