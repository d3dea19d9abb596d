/*
 * Handles the sports item list result by turning the "data" array into an ArrayList of
 * HealthClassBean, the same bean the plan detail callback produces. Control logs the reply and
 * then reads "code" and "msg". For code zero or more it parses the array and calls onSuccess;
 * otherwise it calls onError with msg.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.HealthClassBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取运动项目列表
 */
class SportsListCallback(
    listener: OnResultListener<ArrayList<HealthClassBean>>,
    context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<HealthClassBean>>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "获取运动项目列表 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            // For example, code 0 with a two-element data array gives a two-item list, while code
            // -1 gives onError(msg, null).
            if (code >= 0) {
                //返回成功
                var mList = ArrayList<HealthClassBean>()
                var type = object : TypeToken<ArrayList<HealthClassBean>>() {}.type
                mList = Gson().fromJson(
                    jsonObject
                        .getJSONArray("data").toString(), type
                )
                listener.onSuccess(mList)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Also reached when data is an object rather than an array.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
