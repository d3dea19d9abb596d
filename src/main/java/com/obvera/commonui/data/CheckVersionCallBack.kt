/*
 * Handles a version check reply by branching on exact code values rather than on the sign. Code
 * 200 maps data to a VersionBean for the listener. Code 202 only shows a toast when asked to, and
 * every other code is passed to onError.
 */
package com.obvera.commonui.data

import android.content.Context
import com.obvera.commonui.R
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.bean.VersionBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * isShow decides only whether the latest-version toast appears, and repository is used just for
 * the context that loads that string.
 */
class CheckVersionCallBack(private val resultListener: OnResultListener<VersionBean>, private val isShow: Boolean,private val repository: PersonalRepository, context: Context) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository","检测版本 $jsonObject")
        try {
            // msg is never read here, so any code besides 200 and 202, including 0 and -1, reaches
            // onError with an empty message.
            val code = jsonObject.getInt("code")
            // 200: a newer version is available, 202: already the latest version
            when(code){
                200 ->{
                    val bean = Gson().fromJson(jsonObject.getJSONObject("data").toString(),VersionBean::class.java)
                    resultListener.onSuccess(bean)
                }
                202 -> {
                    // Code 202 never calls the listener, so with isShow false the reply produces
                    // no visible effect.
                    if (isShow){
                        Kit.showErrorToast(repository.context.getString(R.string.already_the_latest_version))
                    }
                }
                else -> resultListener.onError("",null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            resultListener.onError(e.toString(), null)
        }
    }
}
