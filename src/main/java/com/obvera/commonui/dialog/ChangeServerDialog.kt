/*
 * Shows a dialog that cannot be cancelled, in one of two modes chosen by style: mode 1 asks for a
 * password and mode 2 lets the user pick between an official and a test server. The server choice
 * is kept through SpUtils under sp_server_type and written as soon as a row is tapped. The confirm
 * button only reports back through OnConfirmListener and leaves dismissing to the caller. setStyle
 * and setBtnTv configure the dialog before onCreate runs initData, and setStyle with refresh
 * re-applies them to the inflated layout.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvera.commonui.R
import com.obvera.commonutils.utils.SpUtils

class ChangeServerDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    interface OnConfirmListener {
        fun onClose()
        fun onConfirm(data: String)
    }

    private var listener: OnConfirmListener? = null
    private var btnTv: String? = null

    /**
     * Read both when the layout is set up and on each confirm click; values other than 1 or 2
     * leave the layout as inflated and make confirm do nothing.
     */
    private var style = 1 // 样式

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_server)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initData()
    }

    private fun initData() {
        if (btnTv != null) {
            findViewById<TextView>(R.id.log_in_now_btn).text = btnTv
        }

        when (style) {
            1 -> {
                findViewById<TextView>(R.id.title_tv).text = context.getString(R.string.change_server)
                findViewById<LinearLayout>(R.id.edit_pwd_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.server_list_layout).visibility = View.GONE
                findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE

                // A label from setBtnTv wins over the mode's default text.
                findViewById<TextView>(R.id.log_in_now_btn).text = btnTv ?: context.getString(R.string.next_step)
            }
            2 -> {
                findViewById<TextView>(R.id.title_tv).text = context.getString(R.string.select_server)
                findViewById<LinearLayout>(R.id.edit_pwd_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.server_list_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cancel_btn).visibility = View.VISIBLE

                findViewById<TextView>(R.id.log_in_now_btn).text = btnTv ?: context.getString(R.string.save)

                // A stored 1 marks the official server; any other stored value shows the test
                // server as checked.
                if (getServerType() == 1) {
                    findViewById<ImageView>(R.id.iv_official_server_check).setImageResource(R.drawable.img_yes)
                    findViewById<ImageView>(R.id.iv_test_server_check).setImageResource(R.drawable.img_no)
                } else {
                    findViewById<ImageView>(R.id.iv_test_server_check).setImageResource(R.drawable.img_yes)
                    findViewById<ImageView>(R.id.iv_official_server_check).setImageResource(R.drawable.img_no)
                }
            }
        }

        findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        findViewById<TextView>(R.id.log_in_now_btn).setOnClickListener {
            when (style) {
                1 -> {
                    // An empty password sends nothing, so the dialog stays open.
                    if (findViewById<EditText>(R.id.password_et).text.isNotEmpty()) {
                        listener?.onConfirm(findViewById<EditText>(R.id.password_et).text.toString())
                    }
                }
                2 -> {
                    // The chosen server was already saved when its row was tapped, so only an
                    // empty string is passed.
                    listener?.onConfirm("")
                }
            }
        }

        findViewById<LinearLayout>(R.id.official_server_layout).setOnClickListener {
            findViewById<ImageView>(R.id.iv_official_server_check).setImageResource(R.drawable.img_yes)
            findViewById<ImageView>(R.id.iv_test_server_check).setImageResource(R.drawable.img_no)
            setServerType(1)
        }

        findViewById<LinearLayout>(R.id.test_server_layout).setOnClickListener {
            findViewById<ImageView>(R.id.iv_test_server_check).setImageResource(R.drawable.img_yes)
            findViewById<ImageView>(R.id.iv_official_server_check).setImageResource(R.drawable.img_no)
            setServerType(2)
        }

        // Unlike close_btn, cancel dismisses without calling the listener.
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
    }

    private fun getServerType(): Int {
        return SpUtils.getIntNotSp("sp_server_type", 1)
    }

    private fun setServerType(type: Int) {
        SpUtils.putNotSp("sp_server_type", type)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setBtnTv(btnTv: String) {
        this.btnTv = btnTv
    }

    /**
     * refresh re-runs initData, re-applying text and visibility and re-registering every click
     * listener on the current layout; without it the new style only takes effect in onCreate.
     */
    fun setStyle(style: Int, refresh: Boolean = false) {
        this.style = style
        if (refresh) {
            initData()
        }
    }

    /**
     * Empties the password field without touching the listener or the style.
     */
    fun clear() {
        findViewById<EditText>(R.id.password_et).text.clear()
    }
}
