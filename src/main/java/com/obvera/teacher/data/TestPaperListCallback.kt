package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.TestPaperBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取测试试卷列表
 */
class TestPaperListCallback(listener: OnResultListener<ArrayList<TestPaperBean>>, context: Context) :
    MyCallBack(context) {

    private var listener: OnResultListener<ArrayList<TestPaperBean>>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取测试试卷列表 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            // "msg" is read before the code check, so if it is missing even a successful response
            // goes to onError.
            val msg = jsonObject.getString("msg")
            // Zero and any positive code count as success; only negative codes go to onError.
            if (code >= 0) {
                var testPaperList: ArrayList<TestPaperBean> = arrayListOf()
                // The anonymous TypeToken keeps the element type, so Gson builds TestPaperBean
                // items, not generic maps.
                val type = object : TypeToken<ArrayList<TestPaperBean>>() {}.type
                // Throws if "data" is absent or not an array. An empty array gives an empty list.
                val arrayListStr = jsonObject.getJSONArray("data")
                testPaperList = Gson().fromJson<ArrayList<TestPaperBean>>(arrayListStr.toString(), type)

                listener?.onSuccess(testPaperList)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // If a field is missing or has the wrong type, onError is called.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
