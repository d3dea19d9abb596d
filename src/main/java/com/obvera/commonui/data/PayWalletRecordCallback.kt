/*
 * Parses an income-and-expense record response into a single WalletDetailBean. A non-negative code
 * with a usable "data" value reaches onSuccess. A negative code, a null parse result or a
 * JSONException goes to onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.WalletDetailBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class PayWalletRecordCallback(
    private val listener: OnResultListener<WalletDetailBean>,
    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "收支记录 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                var wallt: WalletDetailBean? = null
                if (jsonObject["data"] != null) {
                    // getString returns the value as text, so a nested object becomes its JSON
                    // form for Gson to read.
                    val data: String = jsonObject.getString("data")
                    val mGson = Gson()
                    wallt = mGson.fromJson(data, WalletDetailBean::class.java)
                }

                // If "data" holds JSON null, getString yields "null" and Gson returns null. The
                // server's msg is then reported through onError even though code was non-negative.
                if (wallt != null) {
                    listener.onSuccess(wallt)
                } else {
                    listener.onError(msg, null)
                }
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
