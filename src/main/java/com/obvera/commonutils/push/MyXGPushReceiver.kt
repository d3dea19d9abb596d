/*
 * Receives push SDK callbacks and turns delivered messages and notification clicks into app
 * events. The registration, tag, account and attribute callbacks only write a log line.
 * onTextMessage builds a PushBean from the title, the content and any custom JSON, then posts it
 * as a CommonEvent.PUSH_CONTENT event through BusUtils.post. onNotificationClickedResult reads a
 * "url" key from the click's custom JSON, asks PushUrlUtils.toActivity for an event, and posts
 * that event through BusUtils.postSticky.
 */
package com.obvera.commonutils.push

import android.content.Context
import android.text.TextUtils
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.PushBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PushUrlUtils
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import org.json.JSONException
import org.json.JSONObject

class MyXGPushReceiver : XGPushBaseReceiver() {

    companion object {
        private const val TAG = "MyXGPushReceiver"
    }

    /**
     * 推送注册结果的回调
     */
    override fun onRegisterResult(context: Context, errorCode: Int, xgPushRegisterResult: XGPushRegisterResult) {
        LogUtils.i(TAG, "onRegisterResult: 腾讯信鸽推送注册成功")
    }

    override fun onUnregisterResult(context: Context, errorCode: Int) {
        LogUtils.i(TAG, "onUnregisterResult")
    }

    override fun onSetTagResult(context: Context, errorCode: Int, s: String) {
        LogUtils.i(TAG, "onSetTagResult")
    }

    override fun onDeleteTagResult(context: Context, errorCode: Int, s: String) {
        LogUtils.i(TAG, "onDeleteTagResult")
    }

    override fun onSetAccountResult(context: Context, errorCode: Int, s: String) {
        LogUtils.i(TAG, "onSetAccountResult")
    }

    override fun onDeleteAccountResult(context: Context, errorCode: Int, s: String) {
        LogUtils.i(TAG, "onDeleteAccountResult")
    }

    override fun onSetAttributeResult(context: Context, errorCode: Int, s: String) {
        LogUtils.i(TAG, "onSetAttributeResult")
    }

    /**
     * 查询带有 tag 的回调函数
     */
    override fun onQueryTagsResult(context: Context?, errorCode: Int, data: String?, operateName: String?) {
        LogUtils.i(TAG, "onQueryTagsResult")
    }

    override fun onDeleteAttributeResult(context: Context, errorCode: Int, s: String) {
        LogUtils.i(TAG, "onDeleteAttributeResult")
    }

    /**
     * 信鸽推送到设备上的消息
     */
    override fun onTextMessage(context: Context, xgPushTextMessage: XGPushTextMessage) {
        LogUtils.i(TAG, "onTextMessage: 推送内容：$xgPushTextMessage")
        val title = xgPushTextMessage.title //获取title
        val content = xgPushTextMessage.content//获取内容
        //取自定义参数   获取自定义key-value
        if (TextUtils.isEmpty(xgPushTextMessage.customContent)) {
            // With no custom content, both title and content must be non-empty. For example, a
            // message with a title but empty content returns here and posts no event.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }
            // Type and uid become empty strings because there is no custom JSON to read them from,
            // and the four-argument PushBean constructor leaves out messageType.
            val pushBean = PushBean("", title, content, "")
            //通过事件总线转发推送消息
            BusUtils.post(CommonEvent(CommonEvent.PUSH_CONTENT, pushBean))
        } else {
            try {
                // Malformed custom JSON throws JSONException, which is caught below, so no event
                // is posted. Title and content are not checked on this path and are passed on even
                // when empty.
                val jsonObject = JSONObject(xgPushTextMessage.customContent)
                // Each key is optional: a missing key gives null, and the next lines turn null or
                // empty into "", so the non-null assertions in the PushBean call cannot fail. For
                // example, {"type":"2"} yields type "2", uid "" and messageType "".
                var type = if (jsonObject.has("type")) jsonObject.getString("type") else null
                var uid = if (jsonObject.has("uid")) jsonObject.getString("uid") else null
                var messageType = if (jsonObject.has("messageType")) jsonObject.getString("messageType") else null
                type = if (TextUtils.isEmpty(type)) "" else type;
                uid = if (TextUtils.isEmpty(uid)) "" else uid;
                messageType = if (TextUtils.isEmpty(messageType)) "" else messageType;
                val pushBean = PushBean(type!!, title, content, uid!!, messageType!!)
                //通过事件总线转发推送消息
                BusUtils.post(CommonEvent(CommonEvent.PUSH_CONTENT, pushBean))
            } catch (e: JSONException) {
                // Only JSONException is caught here; the message is dropped after its stack trace
                // is printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知被点击了
     */
    override fun onNotificationClickedResult(
        context: Context,
        xgPushClickedResult: XGPushClickedResult
    ) {
        LogUtils.i(TAG, "onNotificationClickedResult-----------通知被点击了----------$xgPushClickedResult")
        // Any exception in this block is caught and printed, including a failure to parse the
        // custom content.
        try {
            //获取自定义key-value
            val jsonObject = JSONObject(xgPushClickedResult.customContent)
            // url stays null when the key is absent, and then the click posts nothing.
            var url: String? = null
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url")
            }
            if (url != null) {
                val event = PushUrlUtils.toActivity(url)
                // toActivity may return null for a url it does not map, and then nothing is
                // posted.
                if (event != null) {
                    BusUtils.postSticky(event)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace();
        }
    }

    /**
     * 通知在通知栏展示回调
     *
     * 信鸽将通知自动显示在通知栏了
     */
    override fun onNotificationShowedResult(
        context: Context,
        xgPushShowedResult: XGPushShowedResult
    ) {
        LogUtils.i(
            TAG,
            "onNotificationShowedResult---------信鸽将通知自动显示在通知栏了--------$xgPushShowedResult"
        )
    }
}
