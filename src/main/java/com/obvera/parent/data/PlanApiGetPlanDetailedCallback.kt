/*
 * Handles a plan-detail response by checking the envelope's code and turning its data array into a
 * list of MotionTarget objects for the listener. MyCallBack, built from the context, calls
 * onSuccessful. A code of zero or more calls onSuccess with the list. A negative code sends the
 * server's msg to onError, and a JSONException sends its text there instead.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.MotionTarget
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class PlanApiGetPlanDetailedCallback(var listener: OnResultListener<ArrayList<MotionTarget>>, context: Context)
    : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "查看计划明细 " + jsonObject)
        try {
            // Both code and msg are read before the branch, so a response without msg raises
            // JSONException even when code is non-negative.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val dataArray = jsonObject.getJSONArray("data")
                // The TypeToken keeps the element type at runtime, so Gson builds MotionTarget
                // items. Only JSONException is caught, so a Gson parse error does not reach
                // onError.
                val data = Gson().fromJson<ArrayList<MotionTarget>>(dataArray.toString(), PlanApiGetPlanDetailedTypeToken().type)
                listener.onSuccess(data)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
