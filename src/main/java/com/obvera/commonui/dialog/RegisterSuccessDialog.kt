/*
 * A modal success dialog that shows an optional logo, message and confirm-button label. The
 * setters only store values. The first show() runs onCreate, which inflates the layout, turns off
 * back-key and outside-touch cancel, and then calls initData to copy the stored values into the
 * views and wire both buttons. Each button first notifies the optional listener and then dismisses
 * the dialog.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvera.commonui.R

class RegisterSuccessDialog(context: Context?): Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    /**
     * Zero means the layout's own image is kept; any other value is applied as a drawable resource
     * id.
     */
    private var resImg = 0
    private var contentTv: String? = null
    private var btnTv: String?  = null

    //创建dialog
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_register_success)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    /**
     * This runs only from onCreate, so setter calls made after the first show() never reach the
     * views; configure the dialog before showing it.
     */
    private fun initData() {
        if (resImg != 0) {
            findViewById<ImageView>(R.id.logo_img).setImageResource(resImg)
        }
        if (contentTv != null) {
            findViewById<TextView>(R.id.context_tv).text = contentTv
        }
        if (btnTv != null) {
            findViewById<TextView>(R.id.log_in_now_btn).text = btnTv
        }
        findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
            if (listener != null) {
                listener!!.onClose()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.log_in_now_btn).setOnClickListener {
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

    fun setLogoImg(resId: Int) {
        this.resImg = resId
    }

    fun setContentTv(content: String) {
        this.contentTv = content
    }

    fun setBtnTv(btnTv: String) {
        this.btnTv = btnTv
    }
}
