/*
 * Turns a task-completion response into an ArrayList of ParentManageBean, the same element type
 * and data shape that the task list callback reads. The listener stored at construction receives
 * the list via onSuccess when "code" is zero or more. When code is negative, it receives "msg" via
 * onError instead.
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

/**
 * 用户完成任务详情
 */
class UserDetailsCallback(listener: OnResultListener<ArrayList<ParentManageBean>>,
                          context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<ParentManageBean>>

    init {
        this.listener = listener
    }

    /**
     * Everything runs on the thread that calls this method, and the listener is called directly
     * rather than posted elsewhere.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "任务完成情况 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                //返回成功
                var mList = ArrayList<ParentManageBean>()
                var type = object : TypeToken<ArrayList<ParentManageBean>>() {}.type
                mList = Gson().fromJson(
                    jsonObject
                        .getJSONArray("data").toString(),
                    type
                )
                listener.onSuccess(mList)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Reading code, msg or the data array can throw, and the exception text then becomes
            // the error message.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
