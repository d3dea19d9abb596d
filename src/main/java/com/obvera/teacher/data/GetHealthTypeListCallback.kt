package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.HealthTypeBean
import com.google.gson.Gson
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取健康类别列表
 */
internal class GetHealthTypeListCallback(private val listener : OnResultListener<ArrayList<HealthTypeBean>>, context: Context) : MyCallBack(context){
    /**
     * Code zero or above is success. "msg" is read before the branch, so a reply without it fails
     * even when the code is good. The listener then gets onError.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取健康类别列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val data = jsonObject.getJSONArray("data")
                // The type token keeps the element type, so Gson builds HealthTypeBean objects and
                // not maps. An empty "data" array gives an empty list.
                val result = Gson().fromJson<ArrayList<HealthTypeBean>>(data.toString(), HealthTypeListType().type)
                listener.onSuccess(result)
            } else {
                listener.onError(msg, null)
            }
        } catch (e : JSONException){
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }
}
