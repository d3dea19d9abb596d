/*
 * Thin wrapper over the push SDK: registerPush starts device registration, and getToken reads the
 * device token from XGPushConfig.
 */
package com.obvera.commonutils.push

import android.content.Context
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

object PushUtils {

    /**
     * 注册信鸽推送功能
     */
    fun registerPush(context: Context) {
        XGPushManager.registerPush(context);
    }

    /**
     * 获取信鸽推送的token
     */
    fun getToken(context: Context): String {
        return XGPushConfig.getToken(context);
    }

}
