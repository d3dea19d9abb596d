/*
 * Parses a consult-order list response into an ArrayList of ExpertOrderListBean for the listener
 * passed in. onSuccessful logs the JSON and then branches on "code", where zero or more succeeds.
 * On success Gson converts the "data" array. Otherwise onError receives the server msg.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class ConsultPayToParentCallback(
    listener: OnResultListener<ArrayList<ExpertOrderListBean>>,
    context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<ExpertOrderListBean>>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "查看咨询订单列表 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                //返回成功
                var list = ArrayList<ExpertOrderListBean>()
                // The anonymous TypeToken subclass keeps the element type that erasure would drop,
                // so Gson builds ExpertOrderListBean items.
                var type = object : TypeToken<ArrayList<ExpertOrderListBean>>() {}.type
                list = Gson().fromJson(
                    jsonObject
                        .getJSONArray("data").toString(),
                    type
                )
                listener.onSuccess(list)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing code or msg, or a data value that is not an array, ends here, and onError
            // gets the exception text.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
