package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonui.network.bean.ClassBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class GetClassListCallBack(private val resultListener: OnResultListener<ArrayList<ClassBean>>, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","获取班级列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                var bean = ArrayList<ClassBean>()
                // The empty list above is always replaced by Gson's result; data must be a JSON
                // array, otherwise getJSONArray throws and the error is reported to the listener.
                bean = Gson().fromJson(jsonObject.getJSONArray("data").toString(),ClassListTypeToken().type)
                resultListener.onSuccess(bean)
            }else{
                resultListener.onError(msg,null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
