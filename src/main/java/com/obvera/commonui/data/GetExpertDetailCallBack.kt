/*
 * Loads an expert's details and delivers them to the listener as a TeacherBean. A non-negative
 * code leads to mapping the data object with Gson. A negative code sends msg to onError, and a
 * JSONException sends its text to onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonui.network.bean.TeacherBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class GetExpertDetailCallBack(private val resultListener: OnResultListener<TeacherBean>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","查看专家详情 $jsonObject")
        try {
            // code and msg are both required, so a reply missing either one skips straight to the
            // catch block.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // data must be a JSON object that Gson maps onto TeacherBean; a missing or
                // non-object data throws and is reported through onError.
                val bean = Gson().fromJson(jsonObject.getJSONObject("data").toString(),TeacherBean::class.java)
                resultListener.onSuccess(bean)
            }else{
                // Code -1, for example, reports the server's msg and no bean.
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
