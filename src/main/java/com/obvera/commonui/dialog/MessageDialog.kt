/*
 * A confirm-style popup whose layout comes from one of three presets chosen by setStyle, with
 * optional text overrides for the title, the content and both buttons. All setters must be called
 * before the first show(), because initData applies them only once, in onCreate. Each of the three
 * controls reports to the listener first and then dismisses the dialog.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvera.commonui.R

class MessageDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnAgreeListener? = null
    private var contentTv: String? = null
    private var titleTv: String? = null
    private var backTv: String? = null
    private var goTv: String? = null
    private var style: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        // Style 1 hides the close icon, logo and content and enlarges the title; style 2 shows the
        // content; style 3 shows the close icon and logo. A null or other value keeps the layout's
        // defaults.
        when (style) {
            1 -> {
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_logo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                // Sets the title size to 18 in scaled pixels, so it follows the user's font-size
                // setting.
                findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                findViewById<Button>(R.id.btn_go).text = context.getString(R.string.confirm)
                findViewById<Button>(R.id.btn_back).text = context.getString(R.string.cancel)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_logo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_go).text = context.getString(R.string.confirm)
                findViewById<Button>(R.id.btn_back).text = context.getString(R.string.cancel)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_logo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                findViewById<Button>(R.id.btn_go).text = context.getString(R.string.go_evaluate)
                findViewById<Button>(R.id.btn_back).text = context.getString(R.string.back)
            }
        }
        // Custom texts are applied after the preset, so they replace the preset button labels,
        // e.g. style 3 with setBtnGoTv("OK") shows "OK" rather than the go_evaluate string.
        if (contentTv != null) findViewById<TextView>(R.id.tv_content).text = contentTv
        if (titleTv != null) findViewById<TextView>(R.id.tv_title).text = titleTv
        if (backTv != null) findViewById<Button>(R.id.btn_back).text = backTv
        if (goTv != null) findViewById<Button>(R.id.btn_go).text = goTv
        //关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The listener runs before dismiss(), so it is called while the dialog is still
            // showing.
            listener?.onClose()
            dismiss()
        }
        //取消
        findViewById<Button>(R.id.btn_back).setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        //去评分
        findViewById<Button>(R.id.btn_go).setOnClickListener {
            listener?.onAgree()
            dismiss()
        }
    }

    fun setOnAgreeListener(listener: OnAgreeListener?) {
        this.listener = listener
    }

    interface OnAgreeListener {
        fun onAgree()
        fun onDisagree()
        fun onClose()
    }

    fun setTitleTv(title: String?) {
        this.titleTv = title
    }

    fun setContentTv(content: String?) {
        this.contentTv = content
    }

    fun setBtnBackTv(btn: String?) {
        this.backTv = btn
    }

    fun setBtnGoTv(btn: String?) {
        this.goTv = btn
    }

    fun setStyle(style: Int?) {
        this.style = style
    }
}
