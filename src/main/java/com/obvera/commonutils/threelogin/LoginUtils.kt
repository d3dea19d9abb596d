/*
 * Starts WeChat or QQ sign-in. WeChat sign-in reuses the handle registered in WXPayUtil and stops
 * with an error toast when WeChat is missing or the handle is not registered. QQ sign-in creates a
 * Tencent instance from SpUtils.SP_QQ_APPID and logs in with scope "all".
 */
package com.obvera.commonutils.threelogin

import android.app.Activity
import android.content.Context
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

/**
 * Third-party sign-in. WeChat answers in wxapi.WXEntryActivity (CommonEvent 13 with the code); QQ
 * answers through the listener.
 */
object LoginUtils {

    fun wxLogin() {
        if (!WXPayUtil.isWXAppInstalled()) {
            Kit.showErrorToast("请先安装微信！")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_login"
        WXPayUtil.iwxapi?.sendReq(req)
    }

    fun qqLogin(activity: Activity, context: Context, listener: IUiListener) {
        Tencent.createInstance(SpUtils.SP_QQ_APPID, context).login(activity, "all", listener)
    }
}
