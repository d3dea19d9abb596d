/*
 * Parses the server reply to a request for a student's bound devices and passes the result to an
 * OnResultListener. The onSuccessful override reads code and msg first. For any code of zero or
 * above, it decodes the data array into a DeviceBean list with Gson and hands that list to
 * onSuccess. A negative code sends msg to onError instead.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.bean.DeviceBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取学生绑定设备 返回值回调
 */
class BindDeviceCallback(listener: OnResultListener<ArrayList<DeviceBean>>, context: Context) :
    MyCallBack(context) {

    /**
     * The init block sets this from the constructor argument, and nothing reassigns it. The safe
     * calls below skip delivery if it is null.
     */
    private var listener: OnResultListener<ArrayList<DeviceBean>>? = null

    init {
        this.listener = listener
    }

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "获取学生绑定设备 $jsonObject")

        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            // Zero counts as success, so code 0 takes this branch and code -1 goes to onError.
            if (code >= 0) {
                var deviceList: ArrayList<DeviceBean> = arrayListOf()
                val type = object : TypeToken<ArrayList<DeviceBean>>() {}.type
                // A null or missing "data" throws JSONException, which is caught below and
                // reported to the listener.
                val arrayListStr = jsonObject.getJSONArray("data")
                deviceList = Gson().fromJson<ArrayList<DeviceBean>>(arrayListStr.toString(), type)

                listener?.onSuccess(deviceList)
            } else {
                listener?.onError(msg, null)
            }
        } catch (e: JSONException) {
            // Parse failures are reported through onError.
            e.printStackTrace()
            listener?.onError(e.toString(), null)
        }
    }
}
