/*
 * Base Retrofit callback that handles every JSONObject reply in one place. isShow sets whether a
 * progress dialog appears and whether errors go to ExceptionHandler, and must be chained before
 * enqueue, since both flags start false. A body is read for code, msg and timeStamp: code 105
 * refreshes the token and reissues the call, 106 reissues it at once, and any other code goes to
 * onSuccessful and then ExceptionHandler.onFailure.
 */
package com.obvera.commonutils.network

import android.content.Context

import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.utils.SpUtils

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class MyCallBack(private val context: Context) : Callback<JSONObject> {

    private var isProgress = false
    private var isShowError = false

    /**
     * The dialog is shown at once and stays up until the first reply or failure dismisses it.
     */
    fun isShow(isProgress: Boolean, isShowError: Boolean): MyCallBack {
        if (isProgress) {
            RequestDialog.show(context)
        }
        this.isProgress = isProgress
        this.isShowError = isShowError
        return this
    }

    override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
        handlerResponse(call, response)
    }

    override fun onFailure(call: Call<JSONObject>, t: Throwable) {
        handlerFailure(t)
    }

    open fun onFail(t: Throwable?) {}

    abstract fun onSuccessful(jsonObject: JSONObject)

    private fun handlerResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
        if (isProgress) {
            RequestDialog.dismiss(context)
        }
        val body = response.body()
        var msg = ""
        if (body != null) {
            // A body without code counts as 0 and goes to onSuccessful; a missing msg stays empty.
            var code = 0
            try {
                if (body.has("code")) {
                    code = body.getInt("code")
                }
                if (body.has("msg")) {
                    msg = body.getString("msg")
                }
                // The timestamp is stored via SpUtils and in HttpBean, so the next encrypted token
                // uses the server time.
                if (body.has("timeStamp")){
                    val timestamp = body.getLong("timeStamp")
                    SpUtils.putNotSp("encrypt_timestamp", timestamp)
                    HttpBean.setTimestamp(timestamp)
                }
                when (code) {
                    105 -> {  //刷新token后重新请求接口
                        reFreshToken(call)
                    }
                    106 -> {
                        requestReset(call) //重新请求接口
                    }
                    else -> {
                        // onSuccessful also receives error bodies, so subclasses must check code
                        // themselves; a JSONException thrown inside it is caught below and only
                        // printed.
                        onSuccessful(body)
                        ExceptionHandler.onFailure(context, code, msg)  //按错误码统一处理
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // A missing body, as for a non-2xx status, shows a service-error toast when errors are
            // displayed, otherwise calls onFail(null).
            if (isShowError) {
                ExceptionHandler.onFailure(context, 500, "")
            } else {
                onFail(null)
            }
        }
    }

    private fun handlerFailure(t: Throwable) {
        if (isProgress) {
            RequestDialog.dismiss(context)
        }
        if (isShowError) {
            ExceptionHandler.serviceError(context, t)
        } else {
            onFail(t)
        }
    }

    private fun requestReset(call: Call<JSONObject>) {
        // A Retrofit Call runs only once, so the retry uses a clone; its result goes through the
        // same handlers with the same flags.
        call.clone().enqueue(object : Callback<JSONObject> {
            override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                handlerResponse(call, response)
            }
            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                handlerFailure(t)
            }
        })
    }

    private fun reFreshToken(call: Call<JSONObject>){
        // The call is retried only after onSuccess; when the refresh fails, this callback gets no
        // further notification.
        HandlerRefreshToken.refreshToken(context, object : OnResultListener<String>{
            override fun onSuccess(result: String) {
                requestReset(call)
            }

            override fun onError(msg: String?, e: Throwable?) {
            }

        })
    }

    companion object {
        private val TAG = MyCallBack::class.java.simpleName
    }
}
