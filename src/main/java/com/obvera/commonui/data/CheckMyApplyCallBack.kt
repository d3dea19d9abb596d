/*
 * Checks whether an expert application record exists and gives the listener an ExpertProfileBean
 * either way. A JSON null data yields an empty bean, and an object data is mapped by Gson. A
 * negative code or a JSONException goes to onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonui.network.bean.ExpertProfileBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class CheckMyApplyCallBack(private val resultListener: OnResultListener<ExpertProfileBean>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","判断有没申请记录 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0){
                // getString turns a JSON null into the text "null", so no record reaches onSuccess
                // as a default-constructed bean rather than an error, and callers must check the
                // bean's fields to tell the cases apart.
                if (jsonObject.getString("data") == "null"){
                    val bean = ExpertProfileBean()
                    resultListener.onSuccess(bean)
                }else {
                    // getJSONObject throws if data is neither null nor an object, and that
                    // exception is passed to onError.
                    val bean = Gson().fromJson(jsonObject.getJSONObject("data").toString(),ExpertProfileBean::class.java)
                    bean?.let { resultListener.onSuccess(it) }
                }
            }else{
                // The server's msg explains the refusal when code is negative.
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
