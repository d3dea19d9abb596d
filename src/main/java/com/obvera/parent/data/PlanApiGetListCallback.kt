/*
 * Turns a plan list response into an ArrayList of PlanBean for the stored listener. After logging,
 * a "code" of zero or more makes Gson parse the "data" array. A negative code sends "msg" to
 * onError, and a JSONException sends its text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.PlanBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class PlanApiGetListCallback(listener: OnResultListener<ArrayList<PlanBean>>,
                             context: Context
) :
    MyCallBack(context) {
    private val listener: OnResultListener<ArrayList<PlanBean>>

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i(
            "HomeRepository",
            "查询计划列表 $jsonObject"
        )
        try {
            //返回码
            val code = jsonObject.getInt("code")
            //提示信息
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                //返回成功
                var mList = ArrayList<PlanBean>()
                // The TypeToken subclass carries ArrayList<PlanBean> past erasure so each array
                // element becomes a PlanBean.
                var type = object : TypeToken<ArrayList<PlanBean>>() {}.type
                // For example, a data value of [] yields an empty list, which is still delivered
                // through onSuccess.
                mList = Gson().fromJson(
                    jsonObject
                        .getJSONArray("data").toString(),
                    type
                )
                listener.onSuccess(mList)
            } else {
                //返回失败
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
