/*
 * Reads the account cancellation details from a reply and hands them to the listener as an
 * AccoutRt. It is not logged, and only a non-negative code leads to parsing data.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonui.network.bean.AccoutRt
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class GetAccountCancelCallBack(private val resultListener: OnResultListener<AccoutRt>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // data must be a JSON object, because a success code with a null or array data
                // throws here before onSuccess is reached.
                val bean = Gson().fromJson(jsonObject.getJSONObject("data").toString(), AccoutRt::class.java)
                resultListener.onSuccess(bean)
            }else{
                // A negative code passes the server's msg as the error text.
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
