/*
 * Parses a reply whose "data" is a single object into a StudentPageBean. onSuccessful checks
 * "code" and then either hands the Gson result to onSuccess or passes "msg" to onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.StudentPageBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 *  获取学生列表
 */
class GetMyPageStudentsCallback(
    private val listener: OnResultListener<StudentPageBean>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","getMyPageStudents： $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // Read before the branch, so a reply without "msg" fails even when the code is
            // successful.
            val msg = jsonObject.getString("msg")
            // Zero and above is success: code 0 parses data, code -2 reports msg.
            if (status>=0){
                // "data" must be an object here, and a plain class literal serves because no list
                // type is involved.
                val dataBeans  =  Gson().fromJson(jsonObject.getJSONObject("data").toString(), StudentPageBean::class.java)
                listener.onSuccess(dataBeans)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // A missing "code", "msg" or object "data" ends here, and the listener's onError is called.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
