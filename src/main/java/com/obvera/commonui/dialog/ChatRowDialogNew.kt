/*
 * Shows a custom chat message as an order request or feedback card inside a chat row.
 * onInflateView loads the layout, and onFindViewById then looks up views in it, so it must run
 * after inflation. onSetUpView reads the event name and params map from the message's custom body.
 * From these it picks the title, chooses between the button panel and the prompt text, and sets
 * the button states. A button click disables both buttons, writes clickState "1" or "2" back into
 * the params, and posts a CommonEvent with code 17 or 18 (by type) and a true or false flag.
 */
package com.obvera.commonui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvera.commonui.R
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.SpUtils
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.easeui.widget.chatrow.EaseChatRow

class ChatRowDialogNew(context: Context, isSender: Boolean) : EaseChatRow(context, isSender) {

    /**
     * View fields stay null until onFindViewById fills them; until then every ?. call on them does
     * nothing.
     */
    private var tvLog: TextView? = null
    private var tvPrompt: TextView? = null
    private var btnCancel: Button? = null
    private var btnConfirm: Button? = null
    private var tvTitle: TextView? = null
    private var rlDialog: RelativeLayout? = null

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_sent_dialog, this)
    }

    override fun onFindViewById() {
        // These casts are non-null, so they throw if the inflated layout lacks an id or holds a
        // different view type.
        tvLog = findViewById<View>(R.id.tv_log) as TextView
        tvPrompt = findViewById<View>(R.id.tv_prompt) as TextView
        btnCancel = findViewById<View>(R.id.btn_cancel) as Button
        btnConfirm = findViewById<View>(R.id.btn_confirm) as Button
        tvTitle = findViewById<View>(R.id.tv_title) as TextView
        rlDialog = findViewById<View>(R.id.rl_dialog) as RelativeLayout
    }

    override fun onSetUpView() {
        // Throws if the message body is not an EMCustomMessageBody.
        val body = message.body as EMCustomMessageBody
        // Shows the event name followed by the params map's string form, for example
        // "orderConfirm{type=endOrder}".
        tvLog?.text = "${body.event()}${body.params}"
        val currentIdentity = SpUtils.getStringNotSp("current_identity")
        val key = body.event()
        val type = body.params["type"]
        val clickState = body.params["clickState"]
        val value = body.params["value"]
        when (key) {
            "orderConfirm" -> {
                when (type) {
                    "endOrder" -> {
                        tvTitle?.text = context.getString(R.string.order_end_apply)
                        // endOrder shows the panel or prompt only when the stored identity is not
                        // "3", while extendOrder does so only when it is "3". Otherwise both
                        // visibilities stay as they were.
                        if (currentIdentity != "3") {
                            // The receiving side gets the cancel and confirm panel, and the
                            // sending side gets the prompt instead.
                            if (!isSender) {
                                rlDialog?.visibility = View.VISIBLE
                                tvPrompt?.visibility = View.GONE
                            } else {
                                rlDialog?.visibility = View.GONE
                                tvPrompt?.visibility = View.VISIBLE
                            }
                        }
                    }
                    "extendOrder" -> {
                        tvTitle?.text = context.getString(R.string.order_extend_apply)
                        if (currentIdentity == "3") {
                            if (!isSender) {
                                rlDialog?.visibility = View.VISIBLE
                                tvPrompt?.visibility = View.GONE
                            } else {
                                rlDialog?.visibility = View.GONE
                                tvPrompt?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                // A missing clickState leaves the buttons exactly as they are.
                clickState?.let { showBtn(it) }
            }
            "feedback" -> {
                // Feedback messages always hide the panel and show only the prompt text.
                rlDialog?.visibility = View.GONE
                tvPrompt?.visibility = View.VISIBLE
                when (type) {
                    "endOrder" -> {
                        // Any value other than "1", including a missing value, selects the cancel
                        // text.
                        if (value == "1") {
                            tvPrompt?.text = context.getString(R.string.order_ended)
                        } else {
                            tvPrompt?.text = context.getString(R.string.cancel_end_order)
                        }
                    }
                    "extendOrder" -> {
                        if (value == "1") {
                            tvPrompt?.text = context.getString(R.string.order_extended)
                        } else {
                            tvPrompt?.text = context.getString(R.string.cancel_extend_order)
                        }
                    }
                }
            }
        }
        // The listener uses the type read during setup, and an unknown type posts nothing. Both
        // buttons are disabled first, so a second tap cannot post again.
        btnCancel?.setOnClickListener {
            refuseAllBtn()
            val params = body.params
            params["clickState"] = "2"
            // The map is assigned back through the body's params property after clickState is
            // changed.
            body.params = params

            when (type) {
                "endOrder" -> BusUtils.post(CommonEvent(17, false))
                "extendOrder" -> BusUtils.post(CommonEvent(18, false))
            }
        }
        // Mirrors the cancel handler but stores "1" and posts true.
        btnConfirm?.setOnClickListener {
            refuseAllBtn()
            val params = body.params
            params["clickState"] = "1"
            body.params = params
            when (type) {
                "endOrder" -> BusUtils.post(CommonEvent(17, true))
                "extendOrder" -> BusUtils.post(CommonEvent(18, true))
            }
        }
    }

    /**
     * "0" shows both active buttons and "1" shows only a grey confirmed button. Any other value,
     * such as "2", shows only a grey canceled button.
     */
    private fun showBtn(clickState: String) {
        when (clickState) {
            "0" -> btnAllShow()
            "1" -> btnConfirmShow()
            else -> btnCancelShow()
        }
    }

    /**
     * Re-enables both buttons and restores their normal colours, backgrounds and labels after a
     * finished state.
     */
    private fun btnAllShow() {
        btnConfirm?.visibility = View.VISIBLE
        btnCancel?.visibility = View.VISIBLE
        btnCancel?.isEnabled = true
        btnConfirm?.isEnabled = true
        btnCancel?.setTextColor(ContextCompat.getColor(context!!, R.color.main_color))
        btnCancel?.setBackgroundResource(R.drawable.register_btn_bg)
        btnConfirm?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        btnConfirm?.setBackgroundResource(R.drawable.selector_skip_btn)
        btnConfirm?.text = context.getString(R.string.confirm)
        btnCancel?.text = context.getString(R.string.cancel)
    }

    private fun btnConfirmShow() {
        btnConfirm?.visibility = View.VISIBLE
        btnCancel?.visibility = View.GONE
        btnConfirm?.setTextColor(ContextCompat.getColor(context!!, R.color.gray_a))
        btnConfirm?.setBackgroundResource(R.drawable.gray_e_btn)
        btnConfirm?.text = context.getString(R.string.confirmed)
        // Disabled after restyling, so a confirmed card cannot be tapped again.
        refuseAllBtn()
    }

    private fun btnCancelShow() {
        btnCancel?.visibility = View.VISIBLE
        btnConfirm?.visibility = View.GONE
        btnCancel?.setTextColor(ContextCompat.getColor(context!!, R.color.gray_a))
        btnCancel?.setBackgroundResource(R.drawable.gray_e_btn)
        btnCancel?.text = context.getString(R.string.canceled)
        refuseAllBtn()
    }

    /**
     * Changes only the enabled state and never visibility, so each caller sets visibility itself.
     */
    private fun refuseAllBtn() {
        btnCancel?.isEnabled = false
        btnConfirm?.isEnabled = false
    }
}
