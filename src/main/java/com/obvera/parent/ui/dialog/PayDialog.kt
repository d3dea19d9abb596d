/*
 * Shows a bottom-anchored dialog for choosing a payment method that can't be cancelled by back or
 * an outside touch. The setters store the title and the initial selection, and initData applies
 * them during onCreate, so they must be set before the dialog is first shown. Tapping either radio
 * button reports its channel string to the listener and dismisses at once, while the close icon
 * calls onClose instead.
 */
package com.obvera.parent.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.obvera.parent.R

class PayDialog(context: Context?) : Dialog(context!!, R.style.payDialog) {
    private var listener: OnConfirmListener? = null
    private var titleTv: String? = null
    /**
     * A value of 1 preselects the wxpay button and 2 the alpay button; null or any other value
     * leaves both unchecked.
     */
    private var payType: Int? = 1

    interface OnConfirmListener {
        fun onConfirm(content: String)
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
        changeDialogStyle()
    }

    private fun changeDialogStyle() {
        val window = window
        if (window != null) {
            val params = window.attributes
            if (params != null) {
                // The dialog takes the full width and wraps its height, pinned to the bottom edge
                // of the screen.
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.gravity = Gravity.BOTTOM
                window.attributes = params
            }
        }
    }

    private fun initData() {
        if (titleTv != null) {
            findViewById<TextView>(R.id.tv_title).text = titleTv
        }
        if (payType != null) {
            if (payType == 1) {
                findViewById<RadioButton>(R.id.wxpay_rb).isChecked = true
            }else if (payType == 2){
                findViewById<RadioButton>(R.id.alpay_rb).isChecked = true
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        // Choosing a button is itself the confirmation: the click sends "weixin" here, or "ali"
        // below, to onConfirm and closes the dialog.
        findViewById<RadioButton>(R.id.wxpay_rb).setOnClickListener {
            listener?.onConfirm("weixin")
            dismiss()

        }

        findViewById<RadioButton>(R.id.alpay_rb).setOnClickListener {
            listener?.onConfirm("ali")
            dismiss()
        }

    }



    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setTitleTv(title: String?) {
        this.titleTv = title
    }

    fun setPayType(type: Int?) {
        this.payType = type
    }
}
