/*
 * Converts a push-message list response into an ArrayList of MessageBean and delivers it to the
 * stored listener. The "code" field decides the branch. Zero or more parses the "data" array, and
 * a negative value forwards "msg" to onError.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.MessageBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class MessageApiGetListCallback(listener: OnResultListener<ArrayList<MessageBean>>,
                                context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<MessageBean>>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "查询推送信息列表 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                //返回成功
                var list = ArrayList<MessageBean>()
                // Capturing ArrayList<MessageBean> in a TypeToken lets Gson create typed elements
                // from the JSON array.
                var type = object : TypeToken<ArrayList<MessageBean>>() {}.type
                list = Gson().fromJson(
                    jsonObject
                        .getJSONArray("data")
                        .toString(), type
                )
                listener.onSuccess(list)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
