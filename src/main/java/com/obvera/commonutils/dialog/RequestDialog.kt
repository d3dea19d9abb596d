/*
 * Keeps one shared loading dialog in the companion object. show creates the dialog on first use
 * and shows it, and can store a message that onCreate copies into the message view. dismiss, or
 * the dialog's own onStop, clears the instance and the message, so the next show builds a fresh
 * dialog.
 */
package com.obvera.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.obvera.commonutils.R

class RequestDialog(context: Context?, themeResId: Int) : Dialog(context!!, R.style.requestDialog) {
    companion object {
        private var requestDialog: RequestDialog? = null
        private var dialog_message: TextView? = null
        private var myMessage: String? = null
        fun show(context: Context?) {
            if (requestDialog == null) {
                requestDialog = RequestDialog(context, 0)
            }
            requestDialog?.show()
        }

        /**
         * The message is read only in onCreate. If a dialog instance already exists, a new message
         * does not reach its view.
         */
        fun show(context: Context?, message: String?) {
            myMessage = message
            if (requestDialog == null) {
                requestDialog = RequestDialog(context, 0)
            }
            requestDialog?.show()
        }

        fun dismiss(context: Context? = null) {
            try {
                // Does nothing when no dialog exists or when it is not showing. Any exception
                // thrown here is printed and swallowed.
                if (requestDialog != null && requestDialog!!.isShowing) {
                    requestDialog?.dismiss()
                    myMessage = null
                    requestDialog = null

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_dialog_layout)
        initView()
        setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        dialog_message = findViewById<View>(R.id.request_dialog_message) as TextView
        if (!TextUtils.isEmpty(myMessage)) dialog_message?.text = myMessage
    }

    /**
     * Clearing the shared state here also covers closes that bypass the companion's dismiss, such
     * as back press.
     */
    override fun onStop() {
        super.onStop()
        if (requestDialog != null) {
            requestDialog?.dismiss()
            myMessage = null
            requestDialog = null
        }
    }
}
