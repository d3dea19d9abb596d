/*
 * Shows a non-cancellable confirm dialog. Setters store its title, message, button labels, confirm
 * colour and cancel-button visibility, and onCreate applies them once through initData. Unset
 * texts keep the layout's defaults, except the title, which is hidden when null or empty. Each
 * button calls its listener method and then dismisses.
 */
package com.obvera.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.obvera.commonutils.R

class PromptDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var titleTv: String? = null
    private var contentTv: String? = null
    private var confirmTv: String? = null
    private var confirmBg:Int? = null
    private var cancelTv: String? = null
    /**
     * Defaults to false, so only the confirm button shows unless the caller opts in.
     */
    private var isShowCancelBtn: Boolean = false
    private var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_prompt)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        // TextUtils.isEmpty counts both null and "" as empty, so setTitle("") hides the title
        // exactly as never calling setTitle does.
        if(TextUtils.isEmpty(titleTv)){
            findViewById<TextView>(R.id.title_tv).text = ""
            findViewById<TextView>(R.id.title_tv).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.title_tv).text = titleTv
            findViewById<TextView>(R.id.title_tv).visibility = View.VISIBLE
        }
        if (contentTv != null) findViewById<TextView>(R.id.content_tv).text = contentTv
        if (confirmTv != null) findViewById<TextView>(R.id.confirm_btn).text = confirmTv
        // The value is passed to setBackgroundColor, so it must be a colour int, not a drawable
        // resource id.
        if (confirmBg != null) findViewById<TextView>(R.id.confirm_btn).setBackgroundColor(confirmBg!!)
        if (cancelTv != null) findViewById<TextView>(R.id.cancel_btn).text = cancelTv
        // The divider line follows the cancel button's visibility, so no stray separator is left
        // beside a lone confirm button.
        if (isShowCancelBtn) {
            findViewById<TextView>(R.id.cancel_btn).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        }
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /**
     * Calls with a String resolve to this overload rather than Dialog.setTitle(CharSequence). The
     * text therefore goes to the layout's title view, not the window title.
     */
    fun setTitle(title: String?) {
        titleTv = title
    }

    fun setConfirmText(confirm: String?) {
        confirmTv = confirm
    }

    fun setCancelText(cancel: String?) {
        cancelTv = cancel
    }

    fun setContent(content: String?) {
        contentTv = content
    }

    fun isShowCancel(isShow: Boolean) {
        isShowCancelBtn = isShow
    }

    // Sets the confirm button's background color
    fun setContentBg(background: Int?) {
        confirmBg = background
    }

    interface OnConfirmListener {
        fun onConfirm()
        fun onCancel()
    }
}
