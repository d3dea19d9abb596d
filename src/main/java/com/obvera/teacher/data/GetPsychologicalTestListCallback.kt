/*
 * Turns a reply into an ArrayList of PsychologicalBean for an OnResultListener. onSuccessful
 * checks "code", converts the "data" array through Gson with GetPsychologicalTestListTypeToken on
 * success, and passes "msg" to onError otherwise.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.PsychologicalBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class GetPsychologicalTestListCallback(
    private val listener: OnResultListener<ArrayList<PsychologicalBean>>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","获取心理健康列表 $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // Fetched before the code check, so a missing "msg" throws even for a successful
            // reply.
            val msg = jsonObject.getString("msg")
            // Any code of zero or above is success, so code 0 with "data": [] yields an empty
            // list.
            if (status>=0){
                val psychologicalTestListTypeToken= GetPsychologicalTestListTypeToken()
                val dataArray = jsonObject.getJSONArray("data")
                // The token carries PsychologicalBean as the element type, which Gson cannot learn
                // from ArrayList alone.
                val listType = psychologicalTestListTypeToken.type
                val dataBeans  =  Gson().fromJson<ArrayList<PsychologicalBean>>(dataArray.toString(), listType)
                listener.onSuccess(dataBeans)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // On a missing key or a non-array "data", onError runs.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
