/*
 * Keeps the signed-in account's profile and token in local storage and shows a logout
 * confirmation. saveLoginInfo does the full write after login, including the token, which it also
 * hands to HttpBean. saveUserInfo refreshes only the profile fields, so the stored token stays as
 * it was.
 */
package com.obvera.commonui.network

import android.content.Context
import com.obvera.commonui.R
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.HttpBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.SpUtils
import com.hyphenate.chat.EMClient

object AccountManagement {

    /**
     * If loginBean.user is null, every user field passed to storage is null, but the token is
     * still stored.
     */
    fun saveLoginInfo(loginBean: LoginBean) {
        SpUtils.putNotSp("sp_phone", loginBean.user?.phone)
        SpUtils.putNotSp("sp_phone_code", loginBean.user?.phoneCode)
        SpUtils.putSp("sp_nickname", loginBean.user?.name)
        SpUtils.putSp("sp_token", loginBean.token)
        SpUtils.putSp("sp_avatar", loginBean.user?.headUrl)
        SpUtils.putNotSp("sp_email", loginBean.user?.email)
        // HttpBean receives the same token that was just stored, so the in-memory value and the
        // saved value match.
        HttpBean.setToken(loginBean.token)
    }

    fun saveUserInfo(user: User) {
        SpUtils.putNotSp("sp_phone", user.phone)
        SpUtils.putNotSp("sp_email", user.email)
        SpUtils.putNotSp("sp_phone_code", user.phoneCode)
        SpUtils.putSp("sp_nickname", user.name)
        SpUtils.putSp("sp_avatar", user.headUrl)
    }

    fun logOutDialog(context: Context) {
        // A BaseActivity that is no longer running gets no dialog, while any other Context always
        // gets one.
        if (context is BaseActivity) {
            if (!context.isRunning) {
                return
            }
        }
        RegisterSuccessDialog(context).apply {
            setLogoImg(R.drawable.logout_img)
            setBtnTv(context.getString(R.string.logout))
            setContentTv(context.getString(R.string.confirm_exit_login))
            setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
                override fun onConfirm() {
                    // The chat logout is called before the bus event, so CommonEvent(0, null) is
                    // posted only after the logout request.
                    EMClient.getInstance().logout(true)
                    BusUtils.post(CommonEvent(0, null))
                }

                override fun onClose() {
                }

            })
            show()
        }
    }

}
