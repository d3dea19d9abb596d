/*
 * Adapts a token reply, which has no code or msg, to the app's code/msg rule, then parses the body
 * into a BaiduTokenBean for the listener. A non-empty access_token is tried first, then any
 * face_token key, then a complete error shape. The first match writes code and msg into the same
 * JSONObject before they are read back.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.ExceptionHandler
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.parent.network.bean.BaiduTokenBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class GetBaiduFaceTokenCallback(private val listener: OnResultListener<BaiduTokenBean>, private val repository: MineRepository, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        try {
            // Baidu responses carry no code/msg, so derive them from the payload
            if (jsonObject.has("access_token") && jsonObject.getString("access_token") != ""){
                // An access_token of "" does not match here, so such a reply falls through to the
                // next two checks.
                jsonObject.put("code", 1)
                jsonObject.put("msg", "")
            }else if (jsonObject.toString().contains("\"face_token\":")) {
                // The face_token search runs over the serialized text, so the key matches even
                // when it is nested inside another object.
                jsonObject.put("code", 1)
                jsonObject.put("msg", "")
            }else{
                // All six error keys are needed. If one is missing, no code is written,
                // getInt("code") below throws unless the server sent a code, and the catch calls
                // onError.
                if (jsonObject.has("error_code") && jsonObject.has("error_msg") && jsonObject.has("log_id") && jsonObject.has("timestamp") && jsonObject.has("cached") && jsonObject.has("result")) {
                    jsonObject.put("code", -1)
                    jsonObject.put("msg", "error")
                }
            }
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code == 1){
                listener.onSuccess(Gson().fromJson(jsonObject.toString(), BaiduTokenBean::class.java))
            }else{
                // When code is not 1, the failure goes to ExceptionHandler with the repository's
                // context, and this listener gets no call.
                ExceptionHandler.onFailure(repository.context, code, msg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
