/*
 * Delivers the list of test types from a server reply to an OnResultListener. When code is zero or
 * above, it re-serializes the data array and decodes it with Gson into an ArrayList of
 * TestTypeBean. A negative code sends msg to onError. Only JSONException is caught in this method.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.TestTypeBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取测试类型列表
 */
class TestTypeListCallback(listener: OnResultListener<ArrayList<TestTypeBean>>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<ArrayList<TestTypeBean>>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取测试类型列表 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                var testTypeList: ArrayList<TestTypeBean> = arrayListOf()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // TestTypeBean objects rather than untyped maps.
                val type = object : TypeToken<ArrayList<TestTypeBean>>() {}.type
                // A data value of [] gives an empty list, which still goes to onSuccess. A missing
                // data key throws JSONException.
                val arrayListStr = jsonObject.getJSONArray("data")
                testTypeList = Gson().fromJson<ArrayList<TestTypeBean>>(arrayListStr.toString(), type)

                listener?.onSuccess(testTypeList)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // The listener receives onError here, so a waiting caller is told about the failure.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
