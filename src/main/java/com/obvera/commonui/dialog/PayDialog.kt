/*
 * A bottom-anchored payment chooser in which tapping either option at once reports "weixin" or
 * "ali" to the listener and closes the dialog, so it has no separate confirm step. The title and
 * preselected option are read from fields set before the first show(), in onCreate. The window is
 * then stretched to full width and pinned to the bottom of the screen.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.obvera.commonui.R

class PayDialog(context: Context?) : Dialog(context!!, R.style.payDialog) {
    private var listener: OnConfirmListener? = null
    private var titleTv: String? = null
    /**
     * Defaults to 1, so wxpay_rb starts checked unless setPayType gives another value.
     */
    private var payType: Int? = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
        //设置对话框布局
        changeDialogStyle()
    }

    /**
     * 设置对话框布局
     */
    private fun changeDialogStyle() {
        val window: Window? = window
        if (window != null) {
            val params: WindowManager.LayoutParams? = window.attributes
            if (params != null) {
                // 设置对话框布局，适应屏幕宽度
                //设置对话框高度
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                //设置对话框宽度
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                //设置对话框位于屏幕底部
                params.gravity = Gravity.BOTTOM
                // Assigning the attributes back is what makes the window apply the new size and
                // gravity.
                window.attributes = params
            }
        }
    }

    private fun initData() {
        if (titleTv != null) findViewById<TextView>(R.id.tv_title).text = titleTv
        // Values other than 1 or 2, including null, leave both options unchecked.
        when (payType) {
            1 -> {
                // Setting isChecked does not trigger the click listeners added below, so
                // preselecting does not report a choice.
                findViewById<RadioButton>(R.id.wxpay_rb).isChecked = true
            }
            2 -> {
                findViewById<RadioButton>(R.id.alpay_rb).isChecked = true
            }
        }
        //关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        //微信支付
        findViewById<RadioButton>(R.id.wxpay_rb).setOnClickListener {
            // The click fires even when this option is already checked, so reselecting the default
            // still reports it.
            listener?.onConfirm("weixin")
            dismiss()
        }
        //支付宝支付
        findViewById<RadioButton>(R.id.alpay_rb).setOnClickListener {
            listener?.onConfirm("ali")
            dismiss()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm(content: String)
        fun onClose()
    }

    fun setTitleTv(title: String?) {
        this.titleTv = title
    }

    fun setPayType(type: Int?) {
        this.payType = type
    }
}
