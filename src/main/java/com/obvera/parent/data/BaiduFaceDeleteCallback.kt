/*
 * Adapts a face-delete reply to the app's code/msg rule and passes the body, parsed as a
 * BaiduFaceBean, to the listener. Code 1 and an empty msg are written over anything the body held
 * under those keys.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.ExceptionHandler
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.parent.network.bean.BaiduFaceBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class BaiduFaceDeleteCallback(private val listener: OnResultListener<BaiduFaceBean>, private val repository: MineRepository, context: Context) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        try {
            // Any response to a delete is treated as success
            jsonObject.put("code", 1)
            jsonObject.put("msg", "")
            // The values read here are the ones just written, so the check below sees code 1.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code == 1){
                // Gson reads the whole body, added code and msg included, and fills whichever
                // BaiduFaceBean fields match keys in the reply.
                listener.onSuccess(Gson().fromJson(jsonObject.toString(), BaiduFaceBean::class.java))
            }else{
                ExceptionHandler.onFailure(repository.context, code, msg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
