/*
 * Fetches the teacher's class list, a class's student list and the teacher's point information
 * from TeacherApi, and hands each result to an OnResultListener. Each method builds its call from
 * RetrofitHttp.getRetrofit(0) and enqueues it with a MyCallBack bound to the held Context. In
 * onSuccessful it reads code and msg, parses data with Gson when code is non-negative, and
 * otherwise reports msg. The methods share only the context, so requests are independent and may
 * be called in any order.
 */
package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.LogUtils
import com.obvera.teacher.network.TeacherApi
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.MyPointBean
import com.obvera.teacher.network.bean.MyStudentBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * The Context is kept for the repository's lifetime and passed to every MyCallBack it creates.
 */
class MineRepository(private val context: Context) {

    companion object {
        private const val TAG = "MineRepository"
    }

    /**
     * 获取我的班级列表
     */
    fun getMyClassList(listener: OnResultListener<ArrayList<MyClassBean>>) {
        // A new TeacherApi proxy is created on every call; nothing is cached between requests.
        val call = RetrofitHttp.getRetrofit(0)
            .create(TeacherApi::class.java).getMyClassList()
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(
                    TAG,
                    "获取我的班级 $jsonObject"
                )
                // A JSONException raised below, such as a missing code, msg or data key, is caught
                // and passed to onError as the exception text.
                try {
                    val code = jsonObject.getInt("code")
                    // msg is read before code is tested, so a body without msg goes through the
                    // catch to onError even when code is non-negative.
                    val msg = jsonObject.getString("msg")
                    // Zero and any positive code count as success. For example,
                    // {"code":0,"msg":"ok","data":[]} gives an empty list to onSuccess, while code
                    // -1 sends msg to onError.
                    if (code >= 0) {
                        var list = ArrayList<MyClassBean>()
                        // data must be a JSON array here; a null or object value throws
                        // JSONException and ends in onError. The array is turned back into a
                        // string so that Gson can map it to the list type captured by the
                        // TypeToken.
                        list = Gson().fromJson(
                            jsonObject.getJSONArray("data").toString(),
                            object : TypeToken<ArrayList<MyClassBean>>() {}.type
                        )
                        listener.onSuccess(list)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false, true))
    }

    /**
     * 获取班级学生列表
     */
    fun getClassStudentList(
        schoolId: String,
        classId: String,
        listener: OnResultListener<ArrayList<MyStudentBean>>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(TeacherApi::class.java).getClassStudentList(schoolId, classId)
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(
                    TAG,
                    "获取班级学生列表 $jsonObject"
                )
                try {
                    // The same code, msg and data rules as getMyClassList apply; on a non-negative
                    // code, data is parsed as an array of students.
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        var list = ArrayList<MyStudentBean>()
                        list = Gson().fromJson(
                            jsonObject.getJSONArray("data").toString(),
                            object : TypeToken<ArrayList<MyStudentBean>>() {}.type
                        )
                        listener.onSuccess(list)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false, true))
    }

    /**
     * 获取我的积分信息
     */
    fun shopGetMyPoint(listener: OnResultListener<MyPointBean>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(TeacherApi::class.java).shopGetMyPoint()
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(
                    TAG,
                    "获取我的积分信息 $jsonObject"
                )
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {
                        // Unlike the two list calls, data must be a JSON object here; an array or
                        // null value throws JSONException and reaches onError.
                        val data: MyPointBean = Gson().fromJson(
                            jsonObject.getJSONObject("data").toString(),
                            MyPointBean::class.java
                        )
                        listener.onSuccess(data)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(false, true))
    }
}
