/*
 * Parses a test-category list response into an ArrayList of TestTypeBean for an OnResultListener.
 * A code of zero or above means success, and a code below zero means an error.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

/**
 * 获取测试类别列表
 */
class TestTypeListCallback(private val listener: OnResultListener<ArrayList<TestTypeBean>>, context: Context) :
    MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "获取测试类型列表 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            // An empty "data" array still counts as success and yields an empty list.
            if (code >= 0) {
                val listTestType = ArrayList<TestTypeBean>()
                val listTypeToken: TypeToken<ArrayList<TestTypeBean>> =
                    object : TypeToken<ArrayList<TestTypeBean>>() {}
                // The array is turned back into text so Gson can parse it with the generic type
                // captured by listTypeToken.
                val data: String = jsonObject.getJSONArray("data").toString()
                val mGson = Gson()
                val listTestTypeBean: ArrayList<TestTypeBean> =
                    mGson.fromJson(data, listTypeToken.type)

                listener.onSuccess(listTestTypeBean)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // The JSONException is passed along with its text, so the listener can inspect it.
            listener.onError(e.toString(), e)
        }
    }
}
