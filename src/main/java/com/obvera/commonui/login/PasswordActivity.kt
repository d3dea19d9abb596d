/*
 * Collects a new password twice and then either registers the account or resets its password,
 * depending on skipType. start packs account, code, accountType, skipType and phoneCode into the
 * intent, and init reads them back. The submit listener validates both fields and calls one of
 * four LoginViewModel requests. All four result streams feed one observer, which saves the account
 * and then opens RegisterInfoActivity or shows a success dialog. The dialog posts a type-1
 * CommonEvent, and the sticky subscriber closes the screen when it receives one.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

/**
 * 密码界面
 */
class PasswordActivity : BaseActivity() {
    /**
     * Lazy, so the ViewModel is built on first use from ViewModelFactory(this). initSubscribe and
     * the submit listener then share this one instance, so results of requests made here reach the
     * observers.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(LoginViewModel::class.java)
    }
    private var account = ""
    private var code = ""
    private var phoneCode = ""
    private var password = ""
    private var portSelected = ""
    /**
     * accountType 1 selects the phone requests and any other value selects email; skipType 1 means
     * registration and any other value means password reset.
     */
    private var accountType = 0
    private var skipType = 0
    /**
     * False means the matching field is masked; each toggle flips its own flag.
     */
    private var showAndHidePassword = false
    private var showAndHideAgainPassword = false
    override fun setLayoutViewId(): Int {
        return R.layout.activity_password
    }

    /**
     * Missing extras fall back to "" or 0, so a launch without extras takes the email reset path.
     */
    override fun init() {
        account = intent.getStringExtra("account") ?: ""
        code = intent.getStringExtra("code") ?: ""
        accountType = intent.getIntExtra("accountType", 0)
        skipType = intent.getIntExtra("skipType", 0)
        phoneCode = intent.getStringExtra("phoneCode") ?: ""
    }

    override fun initData() {
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        val statusBar = findViewById<View>(R.id.password_status_bar)
        PublicUtils.setStatusBarView(this,statusBar);
        if(skipType==1){
            findViewById<TextView>(R.id.password_description_tv).text = getString(R.string.enter_password)
        }else{
            findViewById<TextView>(R.id.password_description_tv).text = getString(R.string.enter_a_new_password)
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener{
            finish()
        }
        findViewById<ImageView>(R.id.show_password_btn).setOnClickListener {
            // Showing uses HideReturnsTransformationMethod and the show icon; hiding restores
            // PasswordTransformationMethod and the hide icon.
            if (!showAndHidePassword) {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.show)
                showAndHidePassword = true
                findViewById<EditText>(R.id.password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.hide)
                showAndHidePassword = false
                findViewById<EditText>(R.id.password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method can move the cursor, so it is put back at the end
            // of the text.
            findViewById<EditText>(R.id.password_et).setSelection(findViewById<EditText>(R.id.password_et).text.length)
        }
        findViewById<ImageView>(R.id.show_again_password_btn).setOnClickListener {
            if (!showAndHideAgainPassword) {
                findViewById<ImageView>(R.id.show_again_password_btn).setImageResource(R.drawable.show)
                showAndHideAgainPassword = true
                findViewById<EditText>(R.id.again_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_again_password_btn).setImageResource(R.drawable.hide)
                showAndHideAgainPassword = false
                findViewById<EditText>(R.id.again_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.again_password_et).setSelection(findViewById<EditText>(R.id.again_password_et).text.length)
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener{
            // Stored in a field because handleResult later forwards it to RegisterInfoActivity;
            // trimming turns " abc1 " into "abc1".
            password = findViewById<EditText>(R.id.password_et).text.trim().toString()
            val againPassword = findViewById<EditText>(R.id.again_password_et).text.trim().toString()
            // Checks run in order and only the first failure shows a toast, so two empty fields
            // report only the first one; the format rule is checked on the first field only, and
            // the mismatch check covers the second.
            if (TextUtils.isEmpty(password)) {
                Kit.showErrorToast(R.string.enter_password_hint)
            } else if (TextUtils.isEmpty(againPassword)) {
                Kit.showErrorToast(R.string.again_enter_password_hint)
            } else if (!PublicUtils.isPassword(password)) {
                Kit.showErrorToast(R.string.password_length_error)
            } else if (password != againPassword) {
                Kit.showErrorToast(R.string.the_two_passwords_are_different)
            } else{
                if(skipType==1){
                    if(accountType==1){
                        // Only phone registration sends phoneCode; the reset and email calls take
                        // just code, account and password.
                        loginViewModel.phoneRegister(code,account,password,phoneCode)
                    }else{
                        loginViewModel.emailRegister(code,account,password)
                    }
                }else{
                    if(accountType==1){
                        loginViewModel.phoneResetPassword(code,account,password)
                    }else{
                        loginViewModel.emailResetPassword(code,account,password)
                    }
                }
            }
        }
    }
    /**
     * All four streams share one observer, so handleResult chooses its action from skipType, not
     * from which stream fired.
     */
    override fun initSubscribe() {
        loginViewModel.phoneRegisterResult.observe(this,resultObserver)
        loginViewModel.emailRegisterResult.observe(this,resultObserver)
        loginViewModel.phoneResetPasswordResult.observe(this,resultObserver)
        loginViewModel.emailResetPasswordResult.observe(this,resultObserver)
    }
    /**
     * A null result is ignored. Error and success are checked independently, so a result carrying
     * both would show the toast and still continue.
     */
    private fun handleResult(result: MyResult<String>?) {
        if (result==null){
            return
        }
        result.error?.let {
            Kit.showErrorToast(it)
        }
        // Inside apply, this is the success value, so the activity must be named as
        // this@PasswordActivity.
        result.success?.apply {
            SpUtils.putNotSp("account",account)
            if (accountType == 1){
                SpUtils.putNotSp("sp_phone_code",phoneCode)
            }
            if(skipType==1){
                RegisterInfoActivity.start(this@PasswordActivity,account,password,phoneCode,accountType)
            }else{
                showForgotPasswordSuccessDialog()
            }
        }
    }

    /**
     * The property initializer runs when the activity is constructed, so the observer already
     * exists when initSubscribe uses it.
     */
    private val resultObserver = Observer<MyResult<String>> {
        handleResult(it)
    }
    /**
     * 忘记密码成功对话框
     */
    private fun showForgotPasswordSuccessDialog() {
        // Close and confirm post the same type-1 event, so either way of leaving the dialog ends
        // this screen through the subscriber below.
        val registerSuccessDialog = RegisterSuccessDialog(this)
        registerSuccessDialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onClose() {
                BusUtils.post(CommonEvent(1, null))
            }

            override fun onConfirm() {
                BusUtils.post(CommonEvent(1, null))
            }

        })
        val description = getString(R.string.password_reset_successfully)
        registerSuccessDialog.setContentTv(description)
        registerSuccessDialog.show()
    }
    /**
     * Sticky delivery means a matching event posted before this subscriber is registered is still
     * delivered once it registers. Type 19 stores the event object as text, so a null object
     * becomes "null".
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            1 -> {
                // The call has no arguments, so it runs Activity.finish, not this event overload.
                finish()
            }
            19 -> {
                portSelected = "${event.`object`}"
            }
        }
    }
    companion object{
        private const val TAG = "PasswordActivity"
        /**
         * The extra keys must match those read in init; any change here must also be made there.
         */
        fun start(context: Context, account: String, code: String, accountType: Int,skipType:Int,phoneCode:String) {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("code", code)
            intent.putExtra("accountType", accountType)
            intent.putExtra("skipType", skipType)
            intent.putExtra("phoneCode", phoneCode)
            context.startActivity(intent)
        }
    }

}
