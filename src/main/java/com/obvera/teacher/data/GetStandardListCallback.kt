/*
 * Parses a reply into an ArrayList of StandardBean for an OnResultListener. onSuccessful reads
 * "code" and "msg", converts the "data" array with Gson and GetStandardListTypeToken when the code
 * is zero or more, and otherwise passes "msg" to onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.StandardBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取考试类型
 */

class GetStandardListCallback(
    private val listener: OnResultListener<ArrayList<StandardBean>>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","获取测试类型列表 $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // Read before the code check, so a missing "msg" throws even on success.
            val msg = jsonObject.getString("msg")
            // Code 0 parses data; code -1 reports msg and leaves "data" unread.
            if (status>=0){
                val standardListTypeToken= GetStandardListTypeToken()
                val dataArray = jsonObject.getJSONArray("data")
                // The token carries StandardBean as the element type, so Gson builds typed
                // elements rather than generic maps.
                val listType = standardListTypeToken.type
                val dataBeans  =  Gson().fromJson<ArrayList<StandardBean>>(dataArray.toString(), listType)
                listener.onSuccess(dataBeans)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // On a missing key or a non-array "data", the listener gets onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
