/*
 * Shows the result of an expert application, with a confirm button that leads to logging out.
 * Tapping the button opens a prompt with a cancel option. Confirming logs out of the EMClient chat
 * service and then posts a LOG_OUT CommonEvent on the bus for whichever subscriber handles
 * sign-out. Cancelling runs no code.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button

import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.hyphenate.chat.EMClient

class IsExpertActivity : BaseActivity() {

    companion object {

        private const val TAG = "IsExpertActivity"

        /**
         * Starts the screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, IsExpertActivity::class.java))
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_is_expert
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.apply_result)
    }

    override fun initListener() {

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            showExitDialog(getString(R.string.exit_parent_prompt))
        }
    }

    private fun showExitDialog(message: String) {
        val dialog = PromptDialog(this@IsExpertActivity)
        dialog.isShowCancel(true)
        dialog.setContent(message)
        dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                // The chat logout is requested before the LOG_OUT event is posted.
                EMClient.getInstance().logout(true)
                BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))
            }

            override fun onCancel() {

            }

        })
        dialog.show()
    }

}
