package com.obvera.teacher.data

import android.content.Context
import com.obvera.commonui.network.bean.StudentRt
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取考试学生
 */
internal class GetExamStudentCallback(private val listener : OnResultListener<ArrayList<StudentRt>>, context: Context) : MyCallBack(context){
    /**
     * Code zero or above is success. "msg" is read before the branch, so a reply without it fails
     * even when the code is good. The listener then gets the parse error.
     */
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("HomeRepository", "getExamStudent $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {
                val data = jsonObject.getJSONArray("data")
                // The type token keeps the element type, so Gson builds StudentRt objects and not
                // maps. An empty "data" array gives an empty list.
                val result = Gson().fromJson<ArrayList<StudentRt>>(data.toString(), ExamStudentListType().type)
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
