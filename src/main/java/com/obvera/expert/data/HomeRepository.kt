/*
 * Fetches expert-side consultation orders and passes Gson-parsed ExpertOrderListBean objects to
 * the caller's listener: either one page of a list, chosen by type and page number, or a single
 * order by id. Both methods enqueue an ExpertApi call through MyCallBack. When code is
 * non-negative they convert the data field to beans. When code is negative they pass the server's
 * msg to onError. Unlike the calls in ExpertRepository, both pass false as the first isShow flag.
 */
package com.obvera.expert.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.LogUtils
import com.obvera.expert.network.ExpertApi
import com.obvera.expert.network.bean.ExpertOrderListBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class HomeRepository(private val context: Context) {

    companion object {
        private const val TAG = "HomeRepository"
    }

    /**
     * 查看专家端订单列表
     */
    fun listConsultPayToExpert(type: Int, pageNo: Int, listener: OnResultListener<ArrayList<ExpertOrderListBean>>) {
        val retrofit = RetrofitHttp.getRetrofit(0)
        val api = retrofit.create(ExpertApi::class.java)
        val call = api.listConsultPayToExpert(type, pageNo)
        call.enqueue(object: MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "查看咨询订单列表 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        // Here data must be a JSON array; if the field is missing or has another
                        // type, getJSONArray throws JSONException and the call ends in onError.
                        val data = jsonObject.getJSONArray("data")
                        // The TypeToken keeps the generic element type, so Gson builds a list of
                        // ExpertOrderListBean instead of a list of untyped maps.
                        val list = Gson().fromJson<ArrayList<ExpertOrderListBean>>(data.toString(), object: TypeToken<ArrayList<ExpertOrderListBean>>() {}.type)
                        listener.onSuccess(list)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // The exception's message is used first, and toString is used only when that
                    // message is null.
                    listener.onError(e.message ?: e.toString(), null)
                }
            }
        }.isShow(false, true))
    }

    /**
     * 查看专家端订单信息
     */
    fun listConsultPayToExpertById(id: Int, listener: OnResultListener<ExpertOrderListBean>) {
        val retrofit = RetrofitHttp.getRetrofit(0)
        val api = retrofit.create(ExpertApi::class.java)
        val call = api.listConsultPayToExpertById(id)
        call.enqueue(object: MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "查看咨询订单信息 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        // The single-order call expects data to be one JSON object, not an array
                        // like the list call.
                        val data = jsonObject.getJSONObject("data")
                        val bean = Gson().fromJson(data.toString(), ExpertOrderListBean::class.java)
                        listener.onSuccess(bean)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false, true))
    }

}
