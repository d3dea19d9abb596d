/*
 * A modal success dialog with an optional message, an optional confirm-button label and a switch
 * to hide the close button. onCreate inflates the layout, turns off back-key and outside-touch
 * cancel, and calls initData. initData applies the stored settings and wires both buttons, and
 * each button notifies the optional listener before dismissing.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvera.commonui.R

class SuccessDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var contentTv: String? = null
    private var btnTv: String?  = null
    /**
     * When true, the close row becomes GONE. Because cancelling is disabled, the confirm button is
     * then the only control left that closes the dialog.
     */
    private var isHideCloseBtn = false

    //创建dialog
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_success)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    /**
     * The fields are read once, at creation, so every setter must be called before the first
     * show().
     */
    private fun initData() {
        if (isHideCloseBtn) {
            findViewById<LinearLayout>(R.id.close_btn).visibility = View.GONE
        }
        if (contentTv != null) {
            findViewById<TextView>(R.id.context_tv).text = contentTv
        }
        if (btnTv != null) {
            findViewById<TextView>(R.id.success_btn).text = btnTv
        }
        findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
            if (listener != null) {
                listener!!.onClose()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.success_btn).setOnClickListener {
            if (listener != null) {
                listener!!.onConfirm()
            }
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setContentTv(content: String) {
        this.contentTv = content
    }

    fun setBtnTv(btnTv: String) {
        this.btnTv = btnTv
    }

    fun isHideClose(isHide: Boolean) {
        this.isHideCloseBtn = isHide
    }
}
