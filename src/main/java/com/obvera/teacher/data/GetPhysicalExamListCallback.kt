/*
 * Binds the "data" object of a reply to a PhysicalExamResult. onSuccessful reads "code" and "msg",
 * calls onSuccess with the Gson result when the code is zero or more, and onError with "msg" when
 * it is negative.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.PhysicalExamResult
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 教师看学生体育考试
 */

class GetPhysicalExamListCallback(
    private val listener: OnResultListener<PhysicalExamResult>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","获取体育考试列表 $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // Read before branching, so a reply without it fails even with a successful code.
            val msg = jsonObject.getString("msg")
            // Code 0 parses data; code -1 skips "data" and reports msg.
            if (status>=0){
                // "data" must be a JSON object here; a single class literal is enough because the
                // result is not a list.
                val dataBeans  =  Gson().fromJson(jsonObject.getJSONObject("data").toString(), PhysicalExamResult::class.java)
                listener.onSuccess(dataBeans)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // If any key is missing or "data" is not an object, the listener gets onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
