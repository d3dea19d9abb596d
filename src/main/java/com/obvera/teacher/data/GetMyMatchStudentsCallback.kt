/*
 * Converts a reply into an ArrayList of StudentVo for an OnResultListener. The body's "code"
 * decides the path: zero or above parses the "data" array with GetMyMatchStudentsTypeToken and
 * calls onSuccess, below zero passes "msg" to onError.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.StudentVo
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * 项目下的学生列表
 */
class GetMyMatchStudentsCallback(
    private val listener: OnResultListener<ArrayList<StudentVo>>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","getMyMatchStudents： $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // Read before the code check, so its absence throws even for a successful reply.
            val msg = jsonObject.getString("msg")
            // Code 0 or 1 parses data; code -1 hands msg to onError without touching "data".
            if (status>=0){
                val matchStudentsTypeToken=GetMyMatchStudentsTypeToken()
                val dataArray = jsonObject.getJSONArray("data")
                // The token keeps StudentVo as the element type, which a bare ArrayList class
                // would lose.
                val listType = matchStudentsTypeToken.type
                val records  =  Gson().fromJson<ArrayList<StudentVo>>(dataArray.toString(), listType)
                listener.onSuccess(records)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // On a missing key or a non-array "data", onError is called.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
