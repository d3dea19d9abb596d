/*
 * Parses a grades reply into an ArrayList of GradeBean. onSuccessful checks "code", converts the
 * "data" array through Gson with GetMyGradesBySchoolTypeToken, and reports the server "msg" to
 * onError otherwise.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.GradeBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class GetMyGradesBySchoolCallback(
    private val listener: OnResultListener<ArrayList<GradeBean>>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","getMyGradesBySchool： $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // Fetched up front, so a missing "msg" throws even on a successful code.
            val msg = jsonObject.getString("msg")
            // Success is code >= 0, so a reply with code 0 and "data": [] delivers an empty list.
            if (status>=0){
                val gradesTypeToken=GetMyGradesBySchoolTypeToken()
                val dataArray = jsonObject.getJSONArray("data")
                val listType = gradesTypeToken.type
                // The array is written back to text so Gson can bind it with the full generic list
                // type.
                val dataBeans  =  Gson().fromJson<ArrayList<GradeBean>>(dataArray.toString(), listType)
                listener.onSuccess(dataBeans)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // On a missing key or a non-array "data", the listener gets an error.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
