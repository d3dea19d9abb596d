/*
 * Receives WeChat SDK callbacks for login authorization: onCreate and onNewIntent both pass the
 * current intent to the shared API object held in WXPayUtil, which then calls onReq or onResp on
 * this activity. A successful auth response posts its code on the event bus as a
 * WX_AUTHORIZATION_SUCCESS CommonEvent, and the activity finishes after any response.
 */
package com.obvera.customer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity:Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXEntryActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // If WXPayUtil.iwxapi is null the safe call skips dispatch, so neither callback runs and
        // the activity stays open.
        WXPayUtil.iwxapi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest delivery before it is dispatched.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onReq(baseReq: BaseReq) {
        LogUtils.i(TAG,"----微信登录回调类----onReq")
    }


    override fun onResp(baseResp: BaseResp) {
        LogUtils.i(TAG,"----微信登录回调类----onResp  type = ${baseResp.type}   code = ${baseResp.errCode}")
        // Type 1 is the SDK's send-auth command; other response types only close the activity.
        if (baseResp.type == 1) { //登录回调
            // Codes not listed here are only logged; the activity still closes below.
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    //用户拒绝授权
                    LogUtils.i(TAG,"----微信登录回调类----用户拒绝授权")
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    //用户取消
                    LogUtils.i(TAG,"----微信登录回调类----用户取消")
                    finish()
                }
                BaseResp.ErrCode.ERR_OK -> {
                    //用户同意
                    LogUtils.i(TAG,"----微信登录回调类----登录授权成功")
                    // The cast relies on type 1 responses being SendAuth.Resp instances; the code
                    // is the value posted to subscribers.
                    val code = (baseResp as SendAuth.Resp).code
                    LogUtils.i(TAG,"----微信登录回调类----code = $code")
                    BusUtils.post(CommonEvent(CommonEvent.WX_AUTHORIZATION_SUCCESS,code))
                    finish()
                }
            }
        }
        finish()
    }
}
