/*
 * Shows a non-cancellable dialog with one editable field. Callers store the title, prefilled text,
 * button label, hint and input type through the setters, and onCreate applies them once through
 * initData. Confirming trims the text and hands it to the listener only when it is non-empty.
 * Closing calls onClose, and both paths dismiss the dialog.
 */
package com.obvera.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obvera.commonutils.R
import com.obvera.commonutils.utils.Kit

/**
 * A null context throws at construction because of the non-null assertion.
 */
class ModifyDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var titleTv: String? = null
    private var contentTv: String? = null
    private var btnTv: String? = null
    private var hintTv: String? = null
    private var inputType = 0 //0:文本 其他:数字
    private var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_modify)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        if (titleTv != null) findViewById<TextView>(R.id.title_tv).text = titleTv
        if (contentTv != null) findViewById<EditText>(R.id.content_et).setText(contentTv)
        if (btnTv != null) findViewById<Button>(R.id.confirm_btn).text = btnTv
        if (hintTv != null) findViewById<EditText>(R.id.content_et).hint = hintTv
        if (inputType == 0) {
            findViewById<EditText>(R.id.content_et).inputType = InputType.TYPE_CLASS_TEXT
        } else {
            findViewById<EditText>(R.id.content_et).inputType = InputType.TYPE_CLASS_NUMBER
        }
        findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            // Trimming turns input such as "   " into an empty string, which is rejected with an
            // error toast. The dialog then stays open so the user can retry.
            val content = findViewById<EditText>(R.id.content_et).text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                Kit.showErrorToast(R.string.not_null)
            } else {
                listener?.onConfirm(content)
                dismiss()
            }
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setTitleTv(title: String?) {
        titleTv = title
    }

    fun setContentTv(content: String?) {
        contentTv = content
    }

    fun setBtnTv(btnTv: String?) {
        this.btnTv = btnTv
    }

    fun setHint(hint: String?) {
        hintTv = hint
    }

    fun setInputType(type: Int) {
        inputType = type
    }

    /**
     * onConfirm always receives trimmed, non-empty text. onClose fires only from the close button,
     * since back press and outside taps cannot cancel the dialog.
     */
    interface OnConfirmListener {
        fun onConfirm(content: String)
        fun onClose()
    }
}
