package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.network.HttpBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 切换学校(切换身份, 需换token)
 */
internal class ChangeMyUseSchoolCallback(private val listener : OnResultListener<User>, context: Context) : MyCallBack(context){
    /**
     * Any code of zero or above counts as success. If "code", "msg" or "data" is missing, the
     * stack trace is printed and the listener gets onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "切换学校(切换身份, 需换token) $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val data = jsonObject.getJSONObject("data")
                val user = Gson().fromJson(data.toString(), User::class.java)
                // The token is stored before onSuccess runs, so requests the listener makes
                // already carry it. A blank token keeps the previous one.
                if (user.token.isNotBlank()) {
                    HttpBean.setToken(user.token)
                }
                listener.onSuccess(user)
            } else {
                listener.onError(msg, null)
            }
        } catch (e : JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
