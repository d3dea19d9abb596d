/*
 * Reads the reply to a class-list request. When the code is non-negative, the data array is parsed
 * into an ArrayList of ClassBean and handed to the listener. Otherwise msg goes to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ClassBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class GetClassListCallback(private val listener: OnResultListener<ArrayList<ClassBean>>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        // The raw body is logged under the MineRepository class name before parsing.
        LogUtils.i(MineRepository::class.java.simpleName, "获取班级列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 leads to parsing data. Code -1 calls onError(msg, null) without reading data.
            if (code >= 0) {
                var list = arrayListOf<ClassBean>()
                // Data must be a JSON array. A missing key, a null or an object throws
                // JSONException, which is printed and passed to the listener's onError.
                list = Gson().fromJson(
                    jsonObject.getJSONArray("data").toString(),
                    object : TypeToken<ArrayList<ClassBean>?>() {}.type
                )
                // An empty data array reaches the listener as an empty list, not as an error.
                listener.onSuccess(list)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here, so an element that Gson cannot map into ClassBean
            // throws out of this method instead of reaching onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
