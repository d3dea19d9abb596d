/*
 * Sends requests that change expert consultation orders: extend one by a number of minutes, delete
 * one by record id, or end one early. Each method gets a Retrofit client and creates an ExpertApi
 * proxy, then enqueues the call asynchronously and parses the JSON body inside
 * MyCallBack.onSuccessful. The result reaches the caller only through the supplied listener. The
 * only state the methods share is the Context handed to every MyCallBack.
 */
package com.obvera.expert.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.LogUtils
import com.obvera.expert.network.ExpertApi
import org.json.JSONException
import org.json.JSONObject

class ExpertRepository(private val context: Context) {

    companion object {
        private const val TAG = "ExpertRepository"
    }

    /**
     * 延长专家咨询订单
     */
    fun addConsultPayTime(im: String, minute: Int, listener: OnResultListener<String>) {
        // The client and API proxy are fetched again on every call, and the repository keeps
        // nothing between requests.
        val retrofit = RetrofitHttp.getRetrofit(0)
        val api = retrofit.create(ExpertApi::class.java)
        val call = api.addConsultPayTime(im, minute)
        // enqueue returns at once and the listener fires later from the callback; both isShow
        // flags are passed as true for these order changes.
        call.enqueue(object: MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "延长专家咨询 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    // msg is read before code is tested, so a body without msg takes the catch
                    // branch even when code signals success.
                    val msg = jsonObject.getString("msg")
                    // Zero counts as success: code 0 calls onSuccess(msg), while code -1 calls
                    // onError(msg, null).
                    if (code >= 0) {
                        listener.onSuccess(msg)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Here the error text is the exception's description, not a message from the
                    // server.
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(true, true))
    }

    /**
     * 删除专家咨询订单
     */
    fun deleteConsultPay(recordId: Int, listener: OnResultListener<String>) {
        val retrofit = RetrofitHttp.getRetrofit(0)
        val api = retrofit.create(ExpertApi::class.java)
        val call = api.deleteConsultPay(recordId)
        call.enqueue(object: MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "删除咨询订单 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        listener.onSuccess(msg)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(true, true))
    }

    /**
     * 提前结束专家咨询订单
     */
    fun endConsultPay(im: String, listener: OnResultListener<String>) {
        val retrofit = RetrofitHttp.getRetrofit(0)
        val api = retrofit.create(ExpertApi::class.java)
        val call = api.endConsultPay(im)
        call.enqueue(object: MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "提前结束专家咨询 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        listener.onSuccess(msg)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(true, true))
    }

}
