/*
 * Converts a task list response into an ArrayList of ParentManageBean for the listener given at
 * construction. onSuccessful logs the reply and reads "code" and "msg". When code is zero or more
 * it parses the "data" array with Gson; otherwise it hands msg to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ParentManageBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class TaskManageListCallback(listener: OnResultListener<ArrayList<ParentManageBean>>,
                             context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<ParentManageBean>>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "我的任务列表 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                //返回成功
                var mList = ArrayList<ParentManageBean>()
                // Without the TypeToken subclass the generic element type would be erased, and
                // Gson could not build ParentManageBean items.
                var type = object : TypeToken<ArrayList<ParentManageBean>>() {}.type
                mList = Gson().fromJson(
                    jsonObject.getJSONArray("data").toString(),
                    type
                )
                listener.onSuccess(mList)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Missing fields or a non-array data value end here, with the exception text as the
            // error message.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
