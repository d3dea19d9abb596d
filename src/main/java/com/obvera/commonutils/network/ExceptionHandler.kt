/*
 * Turns request failures into user feedback. serviceError maps a thrown network exception to a
 * hint dialog, while onFailure maps a server result code to a bus event, a toast or a dialog.
 * MyCallBack calls serviceError when a call fails with error display on. It calls onFailure after
 * each parsed reply other than codes 105 and 106, and with 500 for a missing body, so codes not
 * listed here pass without effect.
 */
package com.obvera.commonutils.network

import android.content.Context
import android.text.TextUtils

import com.obvera.commonutils.R
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.PushBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.DialogUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.LogUtils

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

import retrofit2.HttpException

object ExceptionHandler {
    fun serviceError(context: Context, throwable: Throwable) {
        val message = throwable.message
        // A throwable without a message shows nothing, even for a timeout; the null check also
        // lets message be used as a non-null String below.
        if (TextUtils.isEmpty(message) || message == null) return
        LogUtils.i("TAG", message)
        context.getString(R.string.request_error_text)
        if (throwable is SocketTimeoutException) {
            val hint = context.getString(R.string.internet_error)
            DialogUtils.hintDialog(context, hint)
        } else if (throwable is ConnectException) {
            val hint = context.getString(R.string.internet_error)
            DialogUtils.hintDialog(context, hint)
        } else if (throwable is HttpException) {
            val code = throwable.code()
            val hint: String
            // Only 404 gets its own text; 500 and every other status show the service-error
            // string.
            hint = when (code) {
                404 -> context.getString(R.string.server_access_failed)
                500 -> context.getString(R.string.service_error)
                else -> context.getString(R.string.service_error)
            }
            DialogUtils.hintDialog(context, hint)
        } else if (throwable is RuntimeException) {
            val hint = context.getString(R.string.internet_error)
            DialogUtils.hintDialog(context, hint)
        } else if (throwable is UnknownHostException) {
            val hint = context.getString(R.string.internet_error)
            DialogUtils.hintDialog(context, hint)
        } else if (throwable is UnknownServiceException) {
            val hint = context.getString(R.string.internet_error)
            DialogUtils.hintDialog(context, hint)
        }
    }

    fun onFailure(context: Context?, code: Int, msg: String) {
        // Every branch needs a non-null context, so a null context makes the call a no-op; -100,
        // -101 and -102 all log out the same way.
        if (code == -100 && context != null) {
            BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))

        } else if (code == -101 && context != null) {

            BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))

        } else if (code == -102 && context != null) {

            BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))

        } else if (code == -104 && context != null) { //账号在其他设备登陆

            BusUtils.post(CommonEvent(CommonEvent.PUSH_CONTENT, PushBean("1", context.getString(R.string.remote_login_title), context.getString(R.string.remote_login_content))))

        } else if (code == 500 && context != null) {
            // Unlike the other branches, this shows a toast through Kit instead of using the
            // passed context.
            Kit.showErrorToast(R.string.service_error)

        } else if (code == 20005 && context != null) {
            DialogUtils.hintDialog(context, context.getString(R.string.account_has_been_frozen))
        }
    }
}
