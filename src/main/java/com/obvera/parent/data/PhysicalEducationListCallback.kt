/*
 * Turns a homework list response into an ArrayList of WorkBean for the listener passed in. The
 * items sit one level deeper than in the other list callbacks: "data" is an object whose "content"
 * array holds them. A code of zero or more parses that array, and a negative code forwards "msg"
 * to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.WorkBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class PhysicalEducationListCallback(listener: OnResultListener<ArrayList<WorkBean>>,
                                    context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<WorkBean>>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "我的作业列表 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                //返回成功
                var mList = ArrayList<WorkBean>()
                var type = object : TypeToken<ArrayList<WorkBean>>() {}.type
                // Both lookups must succeed; if data is an array or content is missing, the
                // JSONException goes to onError.
                mList = Gson().fromJson(
                    jsonObject.getJSONObject("data").getJSONArray("content")
                        .toString(), type
                )
                listener.onSuccess(mList)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The error text passed on includes the exception class name as well as its message.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
