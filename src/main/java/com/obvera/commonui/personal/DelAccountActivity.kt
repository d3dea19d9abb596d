/*
 * Runs the account-cancellation screen, where a consent toggle enables the next button. Pressing
 * next with consent sends the stored account to PersonalViewModel.cancelAccount. On load the
 * screen also asks the view model for the account's cancellation status. Results from both
 * requests reach observers that toast errors and, on success, show the checked image, enable the
 * button and open a dialog whose button closes the activity.
 */
package com.obvera.commonui.personal

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils

class DelAccountActivity : BaseActivity() {

    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_del_account
    }

    override fun initView() {
        // The button starts disabled, to match the initial unchecked state of isAgree.
        findViewById<Button>(R.id.btn_next).isEnabled = false
    }

    override fun initData() {
        getStatus()
    }

    private fun getStatus() {
        personalViewModel.getCancelAccount(true)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.check_btn).setOnClickListener {
            // The branch reads the old value of isAgree before it is flipped, so a tap from
            // unchecked shows the checked image and enables next.
            if (isAgree) {
                findViewById<ImageView>(R.id.check_btn).setImageResource(R.drawable.agreement_uncheck)
                findViewById<Button>(R.id.btn_next).isEnabled = false
            } else {
                findViewById<ImageView>(R.id.check_btn).setImageResource(R.drawable.agreement_check)
                findViewById<Button>(R.id.btn_next).isEnabled = true
            }
            isAgree = !isAgree
        }
        findViewById<TextView>(R.id.tv_ag).setOnClickListener {
            val title = "注销须知"
            WebActivity.start(this, "Account_Cancellation", title)
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (isAgree) {
                // If no account is stored, the tap sends nothing and shows no message.
                val account = SpUtils.getStringNotSp("account")
                if (account != null) {
                    personalViewModel.cancelAccount(account)
                }
            } else {
                Kit.showErrorToast("请同意注销须知")
            }
        }
    }

    override fun initSubscribe() {
        // A success from the status query is handled exactly like a successful cancel request,
        // with the same dialog text, and an error is toasted before success is checked.
        personalViewModel.getAccountResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val success = it.success
            if (success != null) {
                findViewById<ImageView>(R.id.check_btn).setImageResource(R.drawable.agreement_check)
                findViewById<Button>(R.id.btn_next).isEnabled = true
                showSuccessDialog("您已申请注销，工作人员将在3个工作日内审核并注销您的账号！")
            }
        }
        personalViewModel.cancelResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val success = it.success
            if (success != null) {
                findViewById<ImageView>(R.id.check_btn).setImageResource(R.drawable.agreement_check)
                findViewById<Button>(R.id.btn_next).isEnabled = true
                showSuccessDialog("您已申请注销，工作人员将在3个工作日内审核并注销您的账号！")
            }
        }
    }

    /**
     * The close control is hidden, and confirming finishes the activity, so the dialog's button
     * returns the user to the previous screen.
     */
    private fun showSuccessDialog(str: String) {
        val dialog = SuccessDialog(this)
        dialog.isHideClose(true)
        dialog.setContentTv(str)
        dialog.setBtnTv(getString(R.string.back))
        dialog.setOnConfirmListener(object : SuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }

            override fun onClose() {
            }

        })
        dialog.show()
    }

    /**
     * Local consent flag, changed only by taps on check_btn.
     */
    private var isAgree = false
}
