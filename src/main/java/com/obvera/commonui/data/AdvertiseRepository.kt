/*
 * Fetches advertisement lists and an invite QR code from the server and hands the parsed results
 * to a caller-supplied listener. Each method builds a Retrofit call from
 * RetrofitHttp.getRetrofit(0), enqueues it asynchronously, and parses the response in a MyCallBack
 * subclass bound to the given context. All three read the same envelope: a code and msg, with a
 * code of zero or more meaning success and the payload read from data via Gson. Server-reported
 * failures and JSON parsing failures both reach the listener through onError.
 */
package com.obvera.commonui.data

import android.content.Context
import android.text.TextUtils

import com.obvera.commonui.network.Api
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.commonui.network.bean.AdvertiseResult
import com.obvera.commonui.network.bean.InvitateBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Holds the context only to hand it to each MyCallBack.
 */
class AdvertiseRepository (private val context: Context) {

    /**
     * 获取广告列表
     */
    fun getAdvertiseList(pageNo: Int, type: Int, coverType: Int, pageSize: Int, id: String, listener: OnResultListener<AdvertiseResult>) {
        // Extra query fields: coverType is always sent as text, and id only when it is non-empty.
        val map: MutableMap<String, String> = HashMap()
        map["coverType"] = coverType.toString() + ""
        if (!TextUtils.isEmpty(id)) {
            map["id"] = id
        }
        val call: Call<JSONObject> = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getAdvertiseList(pageNo, type, pageSize, map)
        // The method returns right after enqueueing; the listener is invoked later from this
        // callback.
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                // Cover type 2 is logged a second time under the MainActivity tag, in addition to
                // the normal log below.
                if (coverType == 2){
                    LogUtils.i("MainActivity", "获取广告列表 $jsonObject")
                }

                LogUtils.i(TAG, "获取广告列表 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    // A negative code is a server-side failure, and its msg is passed to onError
                    // with a null second argument.
                    if (code >= 0) {
                        // getJSONArray throws JSONException when data is missing or not an array,
                        // which falls into the catch below and is reported as an error.
                        val dataArray = jsonObject.getJSONArray("data")
                        var beans = ArrayList<AdvertiseBean>()
                        beans = Gson().fromJson(
                            dataArray.toString(),
                            object : TypeToken<ArrayList<AdvertiseBean>>() {}.type
                        )
                        // The requested type is carried into AdvertiseResult, so the result
                        // records which type was asked for.
                        listener.onSuccess(AdvertiseResult(type, beans))
                    } else {
                        listener.onError(msg,null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false,false))
    }

    /**
     * 家长端或者老师端获取广告列表
     */
    fun openGetAdvList(pageNo: Int, type: Int, port: Int, pageSize: Int, listener: OnResultListener<AdvertiseResult>) {
        // The Api argument order is pageNo, port, type, pageSize, which differs from this method's
        // own parameter order.
        val call: Call<JSONObject> = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .openGetAdvList(pageNo, port, type, pageSize)
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获取家长端/教师端广告列表 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        val dataArray = jsonObject.getJSONArray("data")
                        var beans = ArrayList<AdvertiseBean>()
                        beans = Gson().fromJson(
                            dataArray.toString(),
                            object : TypeToken<ArrayList<AdvertiseBean>>() {}.type
                        )
                        listener.onSuccess(AdvertiseResult(type, beans))
                    } else {
                        listener.onError(msg,null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false, true))
    }

    /**
     * 获取二维码
     */
    fun getQrcode(classId: String, gradeId: String, schoolId: String, listener: OnResultListener<InvitateBean>) {
        val call: Call<JSONObject> = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getQrcode(classId, gradeId, schoolId)
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获取邀请二维码 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        // Unlike the advertise calls, data here is a single object, so
                        // getJSONObject is used and Gson maps it straight to InvitateBean.
                        val dataObject = jsonObject.getJSONObject("data")
                        val bean  = Gson().fromJson(
                            dataObject.toString(),InvitateBean::class.java
                        )
                        listener.onSuccess(bean)
                    } else {
                        listener.onError(msg,null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false, true))
    }

    /**
     * TAG labels every log line from this repository except the extra cover-type-2 line.
     */
    companion object {
        private const val TAG = "AdvertiseRepository"
    }

}
