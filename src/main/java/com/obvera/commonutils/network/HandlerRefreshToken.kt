/*
 * Requests a new login token and, on success, stores it both in SpUtils under sp_token and in
 * HttpBean so later requests pick it up, then hands it to the listener. MyCallBack calls this when
 * a reply carries code 105 and reissues the original call from onSuccess.
 */
package com.obvera.commonutils.network

import android.content.Context

import com.obvera.commonutils.utils.SpUtils

import org.json.JSONException
import org.json.JSONObject

object HandlerRefreshToken {

    fun refreshToken(context: Context, listener: OnResultListener<String>){

        RetrofitHttp.getRetrofit(0).create(BaseApi::class.java).refreshToken()
            .enqueue(object : MyCallBack(context) {
                override fun onSuccessful(jsonObject: JSONObject) {
                    try {
                        val code = jsonObject.getInt("code")
                        val msg = jsonObject.getString("msg")
                        // A negative code counts as failure: the server msg goes to onError and
                        // the stored token stays unchanged.
                        if (code >= 0) {
                            val data = jsonObject.getJSONObject("data")
                            val token = data.getString("token")
                            SpUtils.putSp("sp_token", token)
                            HttpBean.setToken(token)

                            listener.onSuccess(token)
                        }else{
                            listener.onError(msg, null)
                        }
                    } catch (e: JSONException) {
                        // A malformed body is logged here and reported to the listener as an error.
                        e.printStackTrace()
                        listener.onError(e.toString(), null)
                    }
                }
            }.isShow(false, true))
    }
}
