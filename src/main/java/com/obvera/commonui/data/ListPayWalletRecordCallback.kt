/*
 * Parses a balance-record list response into an ArrayList of WalletBean and reports it through an
 * OnResultListener. A non-negative code means success, and anything else sends msg to onError.
 */
package com.obvera.commonui.data

import android.content.Context

import com.obvera.commonui.network.bean.WalletBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class ListPayWalletRecordCallback(private val listener: OnResultListener<ArrayList<WalletBean>>, context: Context) : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "余额列表 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            val msg: String = jsonObject.getString("msg")
            if (code >= 0) {
                val walletList = ArrayList<WalletBean>()
                val walletTypeToken: TypeToken<ArrayList<WalletBean>> =
                    object : TypeToken<ArrayList<WalletBean>>() {}
                // getJSONArray throws JSONException when "data" is absent or is not an array, so
                // that case ends in the catch block rather than in onSuccess.
                val data: String = jsonObject.getJSONArray("data").toString()
                val mGson = Gson()
                val listWallet: ArrayList<WalletBean> = mGson.fromJson(data, walletTypeToken.type)

                listener.onSuccess(listWallet)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Only the exception text is passed, and the throwable argument stays null.
            listener.onError(e.toString(), null)
        }
    }
}
