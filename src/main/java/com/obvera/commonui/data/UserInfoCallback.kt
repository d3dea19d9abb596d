/*
 * Parses the user's profile from the "data" object into a User, stores it through
 * AccountManagement and then reports it to the listener. A negative code or a JSONException goes
 * to onError instead.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.AccountManagement
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

/**
 * 获取用户信息
 */
class UserInfoCallback(private val listener: OnResultListener<User>, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "获取用户信息 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                // A missing or non-object "data" throws JSONException, so nothing is saved in that
                // case.
                val data: String = jsonObject.getJSONObject("data").toString()
                val mGson = Gson()
                val user: User = mGson.fromJson(data, User::class.java)
                // Saving comes before onSuccess, so the store is updated before the listener runs.
                AccountManagement.saveUserInfo(user)

                listener.onSuccess(user)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
