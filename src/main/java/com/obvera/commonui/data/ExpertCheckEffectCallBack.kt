/*
 * Checks whether an expert's validity period is still in effect and gives the listener a
 * CheckEffectBean parsed from data. A negative code, a data value that parses to nothing, or a
 * JSONException all end in onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonui.network.bean.CheckEffectBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class ExpertCheckEffectCallBack(private val resultListener: OnResultListener<CheckEffectBean>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","判断是否在有效期内 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Starts null so that a success reply whose data yields no object can still be
            // detected below.
            var bean: CheckEffectBean? = null
            if (code >= 0){
                if (jsonObject.get("data") != null){
                    // A JSON null data comes back from getString as the text "null", which Gson
                    // parses to null, so that reply ends in onError with msg even though its code
                    // is non-negative.
                    bean = Gson().fromJson(jsonObject.getString("data"), CheckEffectBean::class.java)
                }
                // If bean stays null on a success code, onError is reported instead of onSuccess.
                if (bean != null) resultListener.onSuccess(bean) else resultListener.onError(msg, null)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
