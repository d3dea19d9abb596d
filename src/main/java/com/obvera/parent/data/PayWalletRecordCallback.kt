/*
 * Turns a response into a single WalletDetailBean. With code 0 or more, the data value is read as
 * a string and parsed by Gson, then a non-null bean goes to onSuccess and anything else to onError
 * with msg.
 */
package com.obvera.parent.data

import android.content.Context

import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.WalletDetailBean
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class PayWalletRecordCallback(private val listener: OnResultListener<WalletDetailBean>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("MineRepository", "收支记录 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // getString returns the JSON text of an object value, which Gson then parses.
                // apply returns the bean itself, so the elvis branch runs only when detailBean is
                // null and never after onSuccess.
                val detailBean: WalletDetailBean? =
                    if (jsonObject["data"] != null) Gson().fromJson(
                        jsonObject.getString("data")
                            .toString(), WalletDetailBean::class.java
                    ) else null
                // If Gson returns null for data, onError is called with msg.
                detailBean?.apply { listener.onSuccess(this) } ?: listener.onError(msg, null)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            // A missing code, msg or data key lands here, and the exception text becomes the error
            // message.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
