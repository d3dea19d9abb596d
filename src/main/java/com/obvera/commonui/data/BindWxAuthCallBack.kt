/*
 * Handles the reply to a WeChat account binding request. It logs the JSON, reads code and msg, and
 * forwards msg to onSuccess or onError depending on whether code is negative.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class BindWxAuthCallBack(private val resultListener: OnResultListener<String>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","绑定微信账号 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Code 0 reaches onSuccess, so success and failure are split only at zero.
            if (code >= 0) {
                resultListener.onSuccess(msg)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Any JSONException while reading the two fields ends here, with its text sent to
            // onError.
            resultListener.onError(e.toString(), null)
        }
    }
}
