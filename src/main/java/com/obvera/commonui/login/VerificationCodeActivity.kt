/*
 * Checks a verification code for an account, then either opens PasswordActivity or changes the
 * user's phone number or email through PersonalViewModel. btn_next sends checkCode, and the
 * checkCodeResult observer branches on skipType. The phone and email results share resultObserver.
 * That observer updates the stored account only when it matches the old one, shows a toast, and
 * posts CommonEvent types 2 and 1. Type 1 closes this page through its own subscriber.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.activity_verification_code.*
import org.greenrobot.eventbus.Subscribe

/**
 * 输入验证码页面
 */
class VerificationCodeActivity : BaseActivity() {

    /**
     * accountType 1 takes the phone path (modifyPhone, and saving the phone code); any other value
     * takes the email path.
     */
    private var accountType = 0
    private var skipType = 0 //1、2 进入设置密码页，其他修改手机号或邮箱

    private val loginViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[LoginViewModel::class.java]
    }
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }
    private var account = ""

    /**
     * After init this holds seconds, not minutes: a "minute" extra of 2 becomes 120, and a missing
     * extra becomes 0.
     */
    private var minute = 60

    /**
     * Kept from the click so the checkCodeResult observer can pass the same code to
     * PasswordActivity or to the modify calls.
     */
    private var code = ""

    private var phoneCode = ""

    /**
     * Sent as the account being changed, and also compared with the stored account to decide
     * whether to overwrite it.
     */
    private var oldAccount = ""

    private var oldPhoneCode = ""

    override fun setLayoutViewId() = R.layout.activity_verification_code

    override fun init() {
        intent.getStringExtra("account").let {
            account = it ?: ""
        }
        skipType = intent.getIntExtra("skipType", 0)
        minute = intent.getIntExtra("minute", 0) * 60
        accountType = intent.getIntExtra("accountType", 0)
        intent.getStringExtra("phoneCode").let {
            phoneCode = it ?: ""
        }
        intent.getStringExtra("oldAccount").let {
            oldAccount = it ?: ""
        }
        intent.getStringExtra("oldPhoneCode").let {
            oldPhoneCode = it ?: ""
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, verification_code_status_bar)

    }

    override fun initData() {

    }

    override fun initListener() {
        back_layout.setOnClickListener {
            finish()
        }
        clear_btn.setOnClickListener {
            verification_code_et.setText("")
        }
        btn_next.setOnClickListener {
            // Not trimmed, so a code made only of spaces passes the emptiness check.
            code = verification_code_et.text.toString()
            if (TextUtils.isEmpty(code)) {
                Kit.showErrorToast(getString(R.string.enter_verification_code))
            } else {
                // The reply arrives through checkCodeResult in initSubscribe.
                loginViewModel.checkCode(accountType,account, code)
            }
        }
    }

    /**
     * One observer serves both modifyPhoneResult and modifyEmailResult, so both results are
     * handled the same way. The error and the success are checked separately.
     */
    private val resultObserver = Observer<MyResult<String>?> {
        val result = it ?: return@Observer
        val error = result.error
        if (error != null) {
            Kit.showErrorToast(error)
        }
        if (result.success != null) {
            // A missing key reads as "", so this also matches when oldAccount is empty. A
            // different stored account is left as it is.
            val oldValue = SpUtils.getStringNotSp("account") ?: ""
            if(oldValue == oldAccount){
                SpUtils.putNotSp("account",account)
                if(accountType == 1){
                    SpUtils.putNotSp("sp_phone_code",phoneCode)
                }
            }
            Kit.showSuccessToast(R.string.successful_operation)
            // Type 2 is posted before type 1. Type 1 then closes this page through finish(event).
            BusUtils.post(CommonEvent(2, null))
            BusUtils.post(CommonEvent(1, null))
        }
    }

    override fun initSubscribe() {
        loginViewModel.checkCodeResult.observe(this) {
            val result = it ?: return@observe
            val error = result.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val success = result.success
            if (success != null) {
                // Skip types 1 and 2 open the password page and keep this page open; any other
                // value changes the account directly with the checked code.
                when(skipType){
                    2,1->{
                        PasswordActivity.start(this, account, code, accountType,skipType,phoneCode)
                    }
                    else->{
                        if(accountType==1){
                            personalViewModel.modifyPhone(oldAccount,oldPhoneCode,account,phoneCode,code)
                        }else{
                            personalViewModel.modifyEmail(oldAccount,account,code)
                        }

                    }
                }

            }

        }
        personalViewModel.modifyPhoneResult.observe(this,resultObserver)
        personalViewModel.modifyEmailResult.observe(this,resultObserver)
    }

    /**
     * Not sticky, so only type 1 events posted while this page is registered close it.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        when(event.type){
            1->{
                finish()
            }
            else->{}
        }
    }



    companion object {
        private const val TAG = "VerificationCodeActivity"
        /**
         * minute is given in minutes, and init converts it to seconds.
         */
        fun start(context: Context, account: String,skipType:Int,minute:Int,accountType:Int,phoneCode:String,oldAccount:String,oldPhoneCode:String) {
            val intent = Intent(context, VerificationCodeActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("skipType", skipType)
            intent.putExtra("minute", minute)
            intent.putExtra("accountType", accountType)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("oldAccount", oldAccount)
            intent.putExtra("oldPhoneCode", oldPhoneCode)
            context.startActivity(intent)
        }
    }


}
