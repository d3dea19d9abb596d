/*
 * Drives a sign-in by one-time code, for either a phone number or an email address chosen by a
 * toggle. The button for a code and the login button both read the account field. Each sends it to
 * LoginViewModel as email when it contains '@', or as phone when PublicUtils.isNumber accepts it,
 * and the results come back through two shared observers registered in initSubscribe. A successful
 * code request starts a Handler countdown that relabels and disables the code button once per
 * second; onStop drops pending ticks and onResume restarts them. A login result either selects a
 * single identity in place or opens the identity selection screen.
 */
package com.obvera.customer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.AreaCodeActivity
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.MyTagHandler
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils

/**
 * 验证码登录
 */
class CodeLoginActivity : BaseActivity() {

    companion object {
        private const val TAG = "CodeLoginActivity"

        /**
         * Message what for each countdown tick; it is the only message kind the handler acts on,
         * sends or removes.
         */
        private const val VERIFICATION_CODE_TIME = 0x0      // 获取验证码时间

        /**
         * Launches with a plain intent and no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, CodeLoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var isAgree: Boolean = false        // 是否同意协议
    /**
     * Created on first use, in initSubscribe or a click; ViewModelProvider scopes the instance to
     * this activity, so it outlives configuration changes.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(LoginViewModel::class.java)
    }

    /**
     * Written only by the code request handler; the login handler reads the fields into its own
     * locals, so these two fields do not feed the login.
     */
    private var account = "" // 帐号
    private var areaCode = "" // 区号

    /**
     * Drives the hint, keyboard and which error toast is shown; whether an email or phone request
     * is sent depends on the '@' test, not on this flag.
     */
    private var isPhoneLogin = true     // 是否选择手机登录，默认选择手机登录

    /**
     * Set just before a login request so loginResultObserver ignores results it did not ask for,
     * such as a stored LiveData value delivered again when observation starts.
     */
    private var isLogin = false     // 标记是否点击的登录按钮

    /**
     * Shared by phone and email login. It clears isLogin first so each request is handled once. An
     * error shows a toast; success stores the typed account and, in phone mode, the area code
     * label before routing by identity count.
     */
    private val loginResultObserver = Observer<MyResult<LoginBean>?> {
        if (!isLogin) return@Observer

        isLogin = false

        if (it == null) {
            return@Observer
        }
        it.error?.apply {
            Kit.showErrorToast(this)
        }
        it.success?.apply {
            SpUtils.putNotSp("account", findViewById<EditText>(R.id.account_et).text.toString().trim())
            if (isPhoneLogin) {
                SpUtils.putNotSp("sp_phone_code", findViewById<TextView>(R.id.code_tv).text.toString().trim())
            }
            // Exactly one identity is chosen at once, as on the password login, and the
            // identitySelectionResult observer opens the main screen. Several identities go to the
            // selection screen instead.
            if (this.user?.list!!.size == 1) {
                this@CodeLoginActivity.user = this.user
                loginViewModel.identitySelection(0)
                return@Observer
            }
            IdentitySelectionActivity.start(this@CodeLoginActivity, this.user)
            BusUtils.post(CommonEvent(CommonEvent.FINISH_LOGIN_ACTIVITY, null))
            finish()
        }
    }

    /**
     * Set only in the single-identity case; the identitySelectionResult observer reads its first
     * role.
     */
    private var user: User? = null

    /**
     * Shared by phone and email code requests. The success value becomes the countdown start and
     * one tick is sent at once; the handler decrements first, so a value of 60 shows 59s
     * immediately.
     */
    private val resultObserver = Observer<MyResult<Int>?> {
        if (it == null) {
            return@Observer
        }
        it.error?.apply {
            Kit.showErrorToast(this)
        }
        it.success?.apply {
            timeCount = this
            handler.sendEmptyMessage(VERIFICATION_CODE_TIME)
        }
    }

    /**
     * Remaining seconds. It is reset to 60 when the count runs out, but each successful code
     * request overwrites it with the returned value.
     */
    private var timeCount: Int = 60

    /**
     * Each tick decrements the count. While the result is positive it shows the count, disables
     * the code button and schedules the next tick a second later; otherwise it restores the label
     * and re-enables the button. Example: a start of 2 shows 1s, then restores after one second; a
     * start of 1 restores at once without ever disabling.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                VERIFICATION_CODE_TIME -> {
                    timeCount--
                    if (timeCount > 0) {
                        findViewById<TextView>(R.id.get_code_tv)?.text = "${timeCount}s"
                        findViewById<TextView>(R.id.get_code_tv)?.isEnabled = false

                        sendEmptyMessageDelayed(VERIFICATION_CODE_TIME, 1000)
                    } else {
                        timeCount = 60
                        findViewById<TextView>(R.id.get_code_tv)?.text = getString(R.string.get_code)
                        findViewById<TextView>(R.id.get_code_tv)?.isEnabled = true
                        // Clears any tick still queued so a finished countdown does not start
                        // again.
                        removeMessages(VERIFICATION_CODE_TIME)
                    }
                }
            }
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        val scrollView = findViewById<ScrollView>(R.id.code_scroll)
        PublicUtils.scrollViewSlidingConflict(this, scrollView)

        PublicUtils.setStatusBarView(this, findViewById(R.id.code_status_bar))

        // The template receives an empty tag0 pair and these two tagged texts as its three
        // arguments. The click callback opens the user agreement for index 1 and the privacy
        // policy for index 2.
        val userAgreement = "<tag1>${getString(R.string.user_agreement)}</tag1>"
        val privacyPolicy = "<tag2>${getString(R.string.privacy_policy)}</tag2>"
        val content = getString(R.string.register_agreement_description)

        val htmlStr = String.format(content, "<tag0></tag0>", userAgreement, privacyPolicy)

        findViewById<TextView>(R.id.code_login_agreement_tv).text = Html.fromHtml(htmlStr, null,
            MyTagHandler(this, { widget, tag, index ->
                when (index) {
                    1 -> {
                        WebActivity.start(this@CodeLoginActivity, "User_Agreement", getString(R.string.user_agreement))
                    }
                    2 -> {
                        WebActivity.start(this@CodeLoginActivity, "Privacy_Policy", getString(R.string.privacy_policy))
                    }
                }
            }, 3, R.color.main_color))

        findViewById<TextView>(R.id.code_login_agreement_tv).isClickable = true
        // LinkMovementMethod makes the clickable spans respond to taps; without it the agreement
        // links would not open.
        findViewById<TextView>(R.id.code_login_agreement_tv).movementMethod = LinkMovementMethod.getInstance()

    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.area_select_layout).setOnClickListener {
            // Request code 100 must match the check in onActivityResult, which writes the picked
            // code into code_tv.
            AreaCodeActivity.start(this@CodeLoginActivity, 100)
        }

        findViewById<ImageView>(R.id.clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.account_et).setText("")
        }

        // Chooses the request by the account's content, not by mode. '@' means email, digits mean
        // phone, and anything else shows the error for the current mode. Example: 'a@b' typed in
        // phone mode still requests an email code.
        findViewById<TextView>(R.id.get_code_tv).setOnClickListener {
            account = findViewById<EditText>(R.id.account_et).text.toString()
            areaCode = findViewById<TextView>(R.id.code_tv).text.toString()
            if (TextUtils.isEmpty(account)) {
                if (isPhoneLogin) {
                    Kit.showErrorToast(R.string.please_input_phone_number)
                } else {
                    Kit.showErrorToast(R.string.please_input_your_email)
                }
                return@setOnClickListener
            }
            if (account.contains("@")) {
                loginViewModel.getEmailCode(account, "2")
            } else {
                if (PublicUtils.isNumber(account)) {
                    loginViewModel.getPhoneCode(account, areaCode, "2")
                } else {
                    if (isPhoneLogin) {
                        Kit.showErrorToast(R.string.phone_number_error)
                    } else {
                        Kit.showErrorToast(R.string.email_error)
                    }
                }
            }
        }

        // Changes only the input UI and the flag. Text already typed is kept, so digits left in
        // the field still go out as a phone request in email mode.
        findViewById<TextView>(R.id.code_login_select_tv).setOnClickListener {
            if (isPhoneLogin) {
                findViewById<LinearLayout>(R.id.area_select_layout).visibility = View.GONE
                findViewById<TextView>(R.id.code_login_select_tv).text = getString(R.string.phone_number_registration)

                findViewById<EditText>(R.id.account_et).hint = getString(R.string.please_input_your_email)
                // 邮箱键盘需要
                findViewById<EditText>(R.id.account_et).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                isPhoneLogin = false
            } else {
                findViewById<LinearLayout>(R.id.area_select_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.code_login_select_tv).text = getString(R.string.email_registration)

                findViewById<EditText>(R.id.account_et).hint = getString(R.string.please_input_phone_number)
                // 手机键盘需要
                findViewById<EditText>(R.id.account_et).inputType = InputType.TYPE_CLASS_NUMBER

                isPhoneLogin = true
            }

        }

        // Only flips the checkbox image and isAgree; the login button reads isAgree at click time.
        findViewById<ImageView>(R.id.check_btn).setOnClickListener {
            if (isAgree) {
                findViewById<ImageView>(R.id.check_btn).setImageResource(R.drawable.agreement_uncheck)
                isAgree = false
            } else {
                findViewById<ImageView>(R.id.check_btn).setImageResource(R.drawable.agreement_check)
                isAgree = true
            }
        }

        // Checks run in order: empty account, empty code, then agreement, so the first failure
        // picks the toast. isLogin is set only on the two paths that call the view model. The
        // email path sends no area code.
        findViewById<Button>(R.id.btn_code_login).setOnClickListener {
            val account = findViewById<EditText>(R.id.account_et).text.toString()
            val areaCode = findViewById<TextView>(R.id.code_tv).text.toString()
            val code = findViewById<EditText>(R.id.verification_code_et).text.toString()

            if (TextUtils.isEmpty(account)) {
                if (isPhoneLogin) {
                    Kit.showErrorToast(R.string.please_input_phone_number)
                } else {
                    Kit.showErrorToast(R.string.please_input_your_email)
                }
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(code)) {
                Kit.showErrorToast(getString(R.string.please_enter_verification_code))
                return@setOnClickListener
            }
            if (isAgree) {
                if (account.contains("@")) {
                    isLogin = true
                    loginViewModel.emailLogin(account, code)
                } else {
                    if (PublicUtils.isNumber(account)) {
                        isLogin = true
                        loginViewModel.phoneLogin(account, code, areaCode)
                    } else {
                        if (isPhoneLogin) {
                            Kit.showErrorToast(R.string.phone_number_error)
                        } else {
                            Kit.showErrorToast(R.string.email_error)
                        }
                    }
                }
            } else {
                Kit.showErrorToast(R.string.please_agree_to_the_agreement)
            }
        }

        // 密码登录
        findViewById<TextView>(R.id.tv_pwd_login).setOnClickListener {
            // This screen is not finished here, unlike the successful login paths.
            startActivity(Intent(this@CodeLoginActivity, LoginActivity::class.java))
        }
    }

    override fun initData() {

    }

    /**
     * The two code results share resultObserver and the two login results share
     * loginResultObserver, so phone and email behave the same after the request.
     */
    override fun initSubscribe() {
        // 手机获取验证码
        loginViewModel.getPhoneCodeResult.observe(this@CodeLoginActivity, resultObserver)

        // 邮箱获取验证码
        loginViewModel.getEmailCodeResult.observe(this@CodeLoginActivity, resultObserver)

        // 手机登录
        loginViewModel.phoneLoginResult.observe(this@CodeLoginActivity, loginResultObserver)
        // 邮箱登录
        loginViewModel.emailLoginResult.observe(this@CodeLoginActivity, loginResultObserver)
        // Follows identitySelection(0) from the single-identity path. An error only toasts, and
        // nothing happens if user was never set. On success the first role is saved as the current
        // identity, the main screen opens, the finish event is posted and this screen closes.
        loginViewModel.identitySelectionResult.observe(this@CodeLoginActivity, Observer {
            it ?: return@Observer
            it.error?.apply {
                Kit.showErrorToast(this)
            }
            val role = user?.list?.get(0) ?: return@Observer
            if (it.success != null) {
                SpUtils.putNotSp("current_identity", role.port)
                SpUtils.putNotSp("current_depId", role.depId)
                SpUtils.putNotSp("current_depName", role.depName)
                SpUtils.putNotSp("current_userId", role.id)
                MainActivity.start(this@CodeLoginActivity)
                BusUtils.post(CommonEvent(CommonEvent.FINISH_LOGIN_ACTIVITY, null))
                finish()
            }
        })

    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_code_login
    }

    override fun onResume() {
        super.onResume()
        // The label differs from get_code only while a countdown shows, so this resumes ticks that
        // onStop removed. Because a tick decrements first, the count drops by one as soon as the
        // screen resumes.
        if (getString(R.string.get_code) != findViewById<TextView>(R.id.get_code_tv)?.text?.toString()
            && !handler.hasMessages(VERIFICATION_CODE_TIME)) {
            handler.sendEmptyMessage(VERIFICATION_CODE_TIME)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops ticks while hidden. Time spent stopped is not counted, since onResume continues
        // from the stored timeCount.
        handler.removeMessages(VERIFICATION_CODE_TIME)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the area picker's result, identified by request 100, and only when it
        // returns RESULT_OK.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                // The cast expects an AreaBean under "data"; a null locale is passed on as an
                // empty string for the flag lookup.
                val areaBean = this.getSerializableExtra("data") as AreaBean
                findViewById<ImageView>(R.id.area_img).setImageDrawable(
                    PublicUtils.getDrawable(this@CodeLoginActivity, areaBean.locale ?: "")
                )
                findViewById<TextView>(R.id.code_tv).text = areaBean.code

            }
        }
    }

}
