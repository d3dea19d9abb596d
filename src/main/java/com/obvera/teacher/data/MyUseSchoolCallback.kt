/*
 * Delivers the schools the current teacher may view, parsed from a server reply, to an
 * OnResultListener. On a code of zero or more, it re-serializes the data array with toString and
 * lets Gson decode it into an ArrayList of SchoolBean. A negative code sends msg to onError
 * instead.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.SchoolBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * 查看本人（教师）可查看的学校 返回值回调
 */
class MyUseSchoolCallback(listener: OnResultListener<ArrayList<SchoolBean>>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<ArrayList<SchoolBean>>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "查看我(教师)可查看的学校 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                var schoolList: ArrayList<SchoolBean> = arrayListOf()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // SchoolBean items rather than untyped maps. An empty array [] gives an empty
                // list, which still reaches onSuccess.
                val type = object : TypeToken<ArrayList<SchoolBean>>() {}.type
                val arrayListStr = jsonObject.getJSONArray("data")
                schoolList = Gson().fromJson<ArrayList<SchoolBean>>(arrayListStr.toString(), type)

                listener?.onSuccess(schoolList)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The listener gets onError for a malformed response.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
