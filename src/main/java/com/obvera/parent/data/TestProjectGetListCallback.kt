/*
 * Decodes the test project list response into ParentManageBean objects and gives the list to the
 * listener. A non-negative code means success, a negative code reports msg, and a JSONException
 * reports its text.
 */
package com.obvera.parent.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.bean.ParentManageBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class TestProjectGetListCallback(var listener: OnResultListener<ArrayList<ParentManageBean>>, context: Context)
    : MyCallBack(context){
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "心理测试列表 " + jsonObject)
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                // data must be a JSON array. An object or a missing key raises JSONException, and
                // an empty array gives an empty list.
                val dataArray = jsonObject.getJSONArray("data")
                // TestProjectGetListTypeToken keeps ArrayList<ParentManageBean> at runtime so Gson
                // builds typed elements.
                val data = Gson().fromJson<ArrayList<ParentManageBean>>(dataArray.toString(), TestProjectGetListTypeToken().type)
                listener.onSuccess(data)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
