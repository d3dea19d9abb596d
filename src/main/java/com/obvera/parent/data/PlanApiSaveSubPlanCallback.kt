/*
 * Reports the result of the sub-plan save request. A code of zero or more gives onSuccess the
 * fixed text "success", and a negative code gives onError the server's msg.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class PlanApiSaveSubPlanCallback(var listener: OnResultListener<String>, context: Context)
    : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "\n编辑子计划 " + jsonObject)
        try {
            // The threshold is zero: for example, -1 sends msg to onError, while 0 or 200 calls
            // onSuccess.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                listener.onSuccess("success")
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
