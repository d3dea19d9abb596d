/*
 * Turns the push-message list reply into MessageBean objects for an OnResultListener. MyCallBack
 * hands the JSON to onSuccessful, where code and msg are required, and a missing or non-numeric
 * key ends in onError with the exception text. Gson then maps the data array to the list.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.MessageBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class MessageListCallback(private val listener: OnResultListener<ArrayList<MessageBean>>, context: Context) : MyCallBack(context) {

    /**
     * A code of zero or above yields the parsed message list, and an empty data array gives an
     * empty list. A negative code forwards msg to onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "查询推送信息列表 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                val messageList = ArrayList<MessageBean>()
                // Subclassing TypeToken keeps the full generic type, so fromJson returns
                // MessageBean elements.
                val messageTypeToken: TypeToken<ArrayList<MessageBean>> =
                    object : TypeToken<ArrayList<MessageBean>>() {}
                // The array is turned back into text because Gson parses a string here, not an
                // org.json object; a missing data key throws JSONException.
                val data: String = jsonObject.getJSONArray("data").toString()
                val mGson = Gson()
                val listMessage: ArrayList<MessageBean> =
                    mGson.fromJson(data, messageTypeToken.type)

                listener.onSuccess(listMessage)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // onError gets only the exception text, with null as its second argument.
            listener.onError(e.toString(), null)
        }
    }
}
