/*
 * Shows a non-cancellable two-button dialog with no configurable text. Each button calls the
 * matching listener method, if one is set, and then dismisses.
 */
package com.obvera.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.obvera.commonutils.R

class OpenSettingDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.open_setting_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()

    }

    /**
     * Looks the buttons up by id, so it relies on the layout that onCreate sets just before
     * calling it.
     */
    fun  initData(){
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    /**
     * The click handlers read this field at click time, so the listener may be set before or after
     * the dialog is shown.
     */
    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
    }
}
