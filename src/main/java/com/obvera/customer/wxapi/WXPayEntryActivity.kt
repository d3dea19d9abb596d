/*
 * Receives WeChat Pay results the same way the login entry activity does: the intent from onCreate
 * or onNewIntent goes to WXPayUtil.iwxapi, which calls back onReq or onResp here. Only type 5
 * responses, the pay callbacks, are handled: success posts CommonEvent(12, true) on the bus,
 * cancel only logs, and a general error shows a toast; each of these three cases finishes the
 * activity.
 */
package com.obvera.customer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.LogUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity:Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        WXPayUtil.iwxapi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onReq(baseReq: BaseReq) {
        LogUtils.i(TAG,"----微信支付回调类----onReq")
    }

    override fun onResp(baseResp: BaseResp) {
        // The whole response is serialized with Gson only to build this log line.
        LogUtils.i(TAG,"----微信支付回调类----onResp" + Gson().toJson(baseResp))
        if (baseResp.type == 5) { //支付回调
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    //支付成功
                    LogUtils.i(TAG,"----支付成功----666666666666666666")
                    BusUtils.post(CommonEvent(12,true))
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    //用户取消
                    LogUtils.i(TAG,"----支付失败----发生场景：用户不支付了，点击取消，返回APP。")
                    finish()
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    //可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。
                    Kit.showErrorToast(baseResp.errCode.toString() + "-" + baseResp.errStr + ",微信支付发生错误，请与工作人员联系！")
                    LogUtils.i(TAG,"----支付失败----可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。")
                    finish()
                }
            }
        }
    }
}
