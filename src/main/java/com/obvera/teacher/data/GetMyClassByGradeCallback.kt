/*
 * Turns a server reply into a GradeBean list for an OnResultListener: onSuccessful reads "code"
 * and "msg", then either converts the "data" array with Gson or passes "msg" to onError.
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

class GetMyClassByGradeCallback(
    private val listener: OnResultListener<ArrayList<GradeBean>>,
    mContext: Context) : MyCallBack(mContext){


    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository","getMyClassByGrade： $jsonObject")
        try {
            val status = jsonObject.getInt("code")
            // "msg" is read before the branch, so a reply without it fails even when "code"
            // signals success.
            val msg = jsonObject.getString("msg")
            // Any code of zero or above counts as success, so 0 parses data while -1 sends msg to
            // onError.
            if (status>=0){
                val gradesTypeToken=GradeListType()
                val dataArray = jsonObject.getJSONArray("data")
                // The token's type names GradeBean as the element type, which Gson cannot learn
                // from ArrayList alone at runtime.
                val listType = gradesTypeToken.type
                val dataBeans  =  Gson().fromJson<ArrayList<GradeBean>>(dataArray.toString(), listType)
                listener.onSuccess(dataBeans)
            } else {
                listener.onError(msg,null)
            }
        } catch (e: JSONException) {
            // A missing "code", "msg" or array "data" ends here, and the listener gets onError.
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

}
