/*
 * Collects a phone number or email for password recovery, asks LoginViewModel to send a code, and
 * opens VerificationCodeActivity once a code request succeeds. The extras read in init decide
 * whether a previous account is prefilled (skipType 3) and which purpose string, "1" or "2", goes
 * with the request. The next button picks the email or phone path from the typed text itself.
 * isPhoneForgot, which forgotSelect flips while restyling the input, only picks the wording of the
 * error toasts. The area code comes back from AreaCodeActivity through onActivityResult with
 * request code 100, and an EventBus CommonEvent of type 1 closes the screen.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import org.greenrobot.eventbus.Subscribe

class ForgotPasswordActivity : BaseActivity() {

    /**
     * Created on first use; ViewModelProvider hands back the same LoginViewModel for this activity
     * for as long as it lives.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[LoginViewModel::class.java]
    }

    /**
     * account and areaCode are captured when btn_next is clicked and reused by both observers, so
     * verification gets the submitted values rather than later edits.
     */
    private var account = ""
    private var areaCode = ""
    /**
     * Starts in phone mode; only forgotSelect changes it.
     */
    private var isPhoneForgot = true

    /**
     * Only the value 3 changes behaviour here: it prefills the old account, hides the mode switch
     * and sends purpose "1" instead of "2". Every value is forwarded unchanged to
     * VerificationCodeActivity.
     */
    private var skipType = 0
    private var oldAccount = ""
    private var oldPhoneCode = ""
    private var oldAccountType = 0

    companion object {
        private const val TAG = "ForgotPasswordActivity"
        /**
         * The four extra keys must match the ones init reads back.
         */
        fun start(
            context: Context,
            skipType: Int,
            oldAccount: String,
            oldPhoneCode: String,
            oldAccountType: Int
        ) {
            val intent = Intent(context, ForgotPasswordActivity::class.java)
            intent.putExtra("skipType", skipType)
            intent.putExtra("oldAccount", oldAccount)
            intent.putExtra("oldPhoneCode", oldPhoneCode)
            intent.putExtra("oldAccountType", oldAccountType)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_forgot_password
    }

    override fun init() {
        // Missing extras fall back to 0 and empty strings, so a launch without them behaves as
        // skipType 0 with nothing to prefill.
        skipType = intent.getIntExtra("skipType", 0)
        oldAccountType = intent.getIntExtra("oldAccountType", 0)
        oldAccount = intent.getStringExtra("oldAccount") ?: ""
        oldPhoneCode = intent.getStringExtra("oldPhoneCode") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.scrollViewSlidingConflict(
            this,
            findViewById(R.id.forgot_scroll)
        )
        PublicUtils.setStatusBarView(
            this,
            findViewById(R.id.forgot_password_status_bar)
        )
    }

    override fun initData() {
        // Prefill the previous account and hide the phone/email switch
        if (skipType == 3) {
            // Account type 1 is handled as a phone account: the flag and code label come from
            // oldPhoneCode. Any other type only fills the text field.
            if (oldAccountType == 1) {
                if (oldAccount.isNotEmpty()) {
                    findViewById<ImageView>(R.id.area_img).setImageDrawable(
                        PublicUtils.areaCodeToDrawable(
                            this,
                            oldPhoneCode
                        )
                    )
                    findViewById<TextView>(R.id.code_tv).text = oldPhoneCode
                    findViewById<EditText>(R.id.account_et).setText(oldAccount)
                }
            } else {
                if (oldAccount.isNotEmpty()) {
                    findViewById<EditText>(R.id.account_et).setText(oldAccount)
                }
            }
            // Hidden in every skipType 3 case, so forgotSelect cannot be reached from this screen
            // then.
            findViewById<TextView>(R.id.forgot_select_tv).visibility = View.GONE
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            this.finish()
        }
        //地区选择
        findViewById<LinearLayout>(R.id.area_select_layout).setOnClickListener {
            // 100 must match the request code checked in onActivityResult.
            AreaCodeActivity.start(this, 100)
        }

        findViewById<ImageView>(R.id.clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.account_et).setText("")
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            account = findViewById<EditText>(R.id.account_et).text.toString()
            // The code label is read even in email mode, where its row is hidden, and it is still
            // passed on to verification.
            areaCode = findViewById<TextView>(R.id.code_tv).text.toString()
            if (TextUtils.isEmpty(account)) {
                if (isPhoneForgot) {
                    Kit.showErrorToast(R.string.please_input_phone_number)
                } else {
                    Kit.showErrorToast(R.string.please_input_your_email)
                }
                return@setOnClickListener
            }

            if (account.contains("@")) {
                loginViewModel.getEmailCode(
                    account,
                    if (skipType != 3) "2" else "1"
                )
            } else if (PublicUtils.isNumber(account)) {
                loginViewModel.getPhoneCode(
                    account,
                    areaCode,
                    if (skipType != 3) "2" else "1"
                )
            } else {
                // The toast follows the current mode, not the kind of text entered.
                if (isPhoneForgot) {
                    Kit.showErrorToast(R.string.phone_number_error)
                } else {
                    Kit.showErrorToast(R.string.email_error)
                }
                return@setOnClickListener
            }

        }

        findViewById<TextView>(R.id.forgot_select_tv).setOnClickListener {
            forgotSelect()
        }
    }


    private fun forgotSelect() {

        // In phone mode this switches to email: it hides the area picker, offers "phone" as the
        // way back and sets an email keyboard. The else branch undoes each of these.
        if (isPhoneForgot) {
            findViewById<TextView>(R.id.forgot_description_tv).text =
                getString(R.string.please_input_your_email)
            findViewById<LinearLayout>(R.id.area_select_layout).visibility = View.GONE
            findViewById<TextView>(R.id.forgot_select_tv).text =
                getString(R.string.phone_number)
            findViewById<EditText>(R.id.account_et).hint =
                getString(R.string.please_input_your_email)
            findViewById<EditText>(R.id.account_et).inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            isPhoneForgot = false
        } else {
            findViewById<TextView>(R.id.forgot_description_tv).text =
                getString(R.string.please_input_phone_number)
            findViewById<LinearLayout>(R.id.area_select_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.forgot_select_tv).text = getString(R.string.email)
            findViewById<EditText>(R.id.account_et).hint =
                getString(R.string.please_input_phone_number)
            findViewById<EditText>(R.id.account_et).inputType = InputType.TYPE_CLASS_NUMBER
            isPhoneForgot = true
        }
    }

    override fun initSubscribe() {
        loginViewModel.getPhoneCodeResult.observe(this) {
            // Null emissions are ignored. An error shows a toast, and a success opens
            // verification with type 1 for phone.
            it ?: return@observe
            it.error?.let { message ->
                Kit.showErrorToast(message)
            }
            it.success?.let { time ->
                VerificationCodeActivity.start(
                    this, account, skipType, time, 1, areaCode,oldAccount,
                    oldPhoneCode
                )
            }
        }

        // Mirrors the phone observer but passes verification type 2.
        loginViewModel.getEmailCodeResult.observe(this) {
            it ?: return@observe
            it.error?.let { message ->
                Kit.showErrorToast(message)
            }
            it.success?.let { time ->
                VerificationCodeActivity.start(
                    this, account, skipType, time,
                    2, areaCode,oldAccount, oldPhoneCode
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            data?.let {
                // The cast assumes the "data" extra holds an AreaBean. A null locale is replaced
                // by an empty string for the flag lookup, and the label that btn_next later reads
                // is set from areaBean.code.
                val areaBean = it.getSerializableExtra("data") as AreaBean
                findViewById<ImageView>(R.id.area_img).setImageDrawable(
                    PublicUtils.getDrawable(
                        this,
                        areaBean.locale ?: ""
                    )
                )
                findViewById<TextView>(R.id.code_tv).text = areaBean.code
            }
        }
    }


    ///****************EventBus**********************///
    @Subscribe
    fun finish(event: CommonEvent) {
        // Other event types are ignored. The finish() called inside is the activity's own
        // no-argument method, not this subscriber.
        if (event.type == 1) {
            finish()
        }
    }

}
