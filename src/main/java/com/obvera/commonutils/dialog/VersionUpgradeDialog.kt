/*
 * Shows a non-cancellable upgrade prompt with a title, a message, and confirm and cancel buttons.
 * Setters store the texts and a hide-cancel flag, and onCreate applies them once. After
 * isHideCancel(true), the cancel button and its divider are removed, leaving confirm as the only
 * way out. Each button notifies the listener, if one is set, and then dismisses.
 */
package com.obvera.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obvera.commonutils.R

/**
 * 版本更新提示页面
 */
class VersionUpgradeDialog(context : Context?) : Dialog(context!!, R.style.myDialog){
    private var titleTv: String? = null
    private var contentTv: String? = null
    private var listener: VersionUpgradeDialog.OnConfirmListener? = null
    /**
     * Defaults to false, so the cancel button shows unless the caller hides it.
     */
    private var isHideCancel = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_upgrade)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        if (titleTv != null) findViewById<TextView>(R.id.title_tv).setText(titleTv)
        if (contentTv != null) findViewById<TextView>(R.id.content_tv).setText(contentTv)
        // This branch only hides views. With the flag false, the layout's own visibility is kept.
        if (isHideCancel){
            findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        }
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onClose()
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

    fun setContent(content: String?) {
        contentTv = content
    }

    fun setTitle(title: String?) {
        titleTv = title
    }

    fun isHideCancel(isHide: Boolean) {
        isHideCancel = isHide
    }

    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
    }
}
