package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取测试类型列表
 */
internal class GetMotionRoundListCallback(private val listener : OnResultListener<ArrayList<Int>>, context: Context) : MyCallBack(context){
    /**
     * Code zero or above is success. If "code", "msg" or "data" is missing, the stack trace
     * is printed and the listener gets onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取测试类型列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val data = jsonObject.getJSONArray("data")
                // For example, "data": [1, 2, 3] becomes an ArrayList<Int> holding 1, 2 and 3, and
                // an empty array gives an empty list.
                val result = Gson().fromJson<ArrayList<Int>>(data.toString(), MotionRoundListType().type)
                listener.onSuccess(result)
            } else {
                listener.onError(msg, null)
            }
        } catch (e : JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
