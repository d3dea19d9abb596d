/*
 * Runs the registration screen: the user enters a phone number or an email, must tick the
 * agreement box, and then asks LoginViewModel for a verification code. The "next" click stores the
 * account and area code in fields and picks the email or phone request. The observers in
 * initSubscribe read those same fields when they open VerificationCodeActivity. A country picked
 * in AreaCodeActivity comes back through onActivityResult under request code 100 and updates
 * code_tv, which the next click reads. A CommonEvent of type 1 closes the screen.
 */
package com.obvera.commonui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.MyTagHandler
import com.obvera.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.Subscribe

class RegisterActivity : BaseActivity() {

    companion object {
        private const val TAG = "RegisterActivity"

        // 启动注册页面
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }


    private var isAgree = false

    /**
     * Created lazily on first access, which is after the activity exists, so ViewModelFactory gets
     * a live context.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(LoginViewModel::class.java)
    }

    /**
     * Set on each "next" click, so the result observers get the values sent in the request rather
     * than whatever the field shows later.
     */
    private var account = ""

    private var areaCode = ""

    // true 表示当前用的是手机号码注册
    private var isPhoneRegister = true

    override fun setLayoutViewId(): Int = R.layout.activity_register

    override fun initView() {
        // 设置状态栏字体颜色
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        // 处理滑动冲突
        PublicUtils.scrollViewSlidingConflict(this, register_scroll)

        PublicUtils.setStatusBarView(this, register_status_bar)


        // 设置注册页面的协议文字
        val protocol1 = "<tag1>${getString(R.string.user_agreement)}</tag1>"
        val protocol2 = "<tag2>${getString(R.string.privacy_policy)}</tag2>"
        val message = String.format(getString(R.string.register_agreement_description), "<tag0></tag0>",
                protocol1, protocol2)

        // 初始化协议彩字
        register_agreement_tv.text = Html.fromHtml(message, null,
                MyTagHandler(this, { _, _, index ->
                    when (index) {
                        1 -> {
                            WebActivity.start(this, "User_Agreement", getString(R.string.user_agreement))
                        }

                        2 -> {
                            WebActivity.start(this, "Privacy_Policy", getString(R.string.privacy_policy))
                        }
                    }
                },
                        3, R.color.main_color)
        )
        // The text must be clickable and use LinkMovementMethod, or the spans built by
        // MyTagHandler never get their taps.
        register_agreement_tv.isClickable = true

        // 增加文本的ClickSpan的点击事件生效
        register_agreement_tv.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun initData() {

    }

    override fun initListener() {

        // 返回
        back_layout.setOnClickListener {
            finish()
        }

        // 选择国家区号
        area_select_layout.setOnClickListener {
            // Request code 100 must match the check in onActivityResult, or the chosen area is
            // ignored.
            AreaCodeActivity.start(this, 100)
        }

        // 清除按钮
        clear_btn.setOnClickListener {
            account_et.setText("")
        }

        // 下一步, 判断是发送短信还是邮箱验证码到手机或者邮箱
        btn_next.setOnClickListener {
            account = account_et.text.toString()
            areaCode = code_tv.text.toString()
            // The empty check comes before the agreement check, so an empty field shows the input
            // prompt even when the box is unticked.
            if (TextUtils.isEmpty(account)) {
                if (isPhoneRegister) {
                    Kit.showErrorToast(R.string.please_input_phone_number)
                } else {
                    Kit.showErrorToast(R.string.please_input_your_email)
                }
                return@setOnClickListener
            }
            if (isAgree) {
                // The request is chosen by the text itself, not by the current mode. Text with "@"
                // always asks for an email code, even in phone mode. Text that passes isNumber
                // asks for a phone code, even in email mode. Only other text shows an error, and
                // the mode picks which one: for example, "abc" in phone mode shows
                // phone_number_error.
                if (account.contains("@")) {
                    loginViewModel.getEmailCode(account, "1")
                } else {
                    if (PublicUtils.isNumber(account)) {
                        loginViewModel.getPhoneCode(account, areaCode, "1")
                    } else {
                        if (isPhoneRegister) {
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

        // 切换手机号/邮箱注册
        register_select_tv.setOnClickListener {
            // Switches to email mode. It hides the area selector and relabels the switch with the
            // option it now leads to.
            if (isPhoneRegister) {
                area_select_layout.visibility = View.GONE
                register_select_tv.text = getString(R.string.phone_number_registration)
                account_et.hint = getString(R.string.please_input_your_email)
                account_et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                isPhoneRegister = false
                return@setOnClickListener
            }

            // Returns to phone mode and restores numeric input and the area selector.
            area_select_layout.visibility = View.VISIBLE
            register_select_tv.text = getString(R.string.email_registration)
            account_et.hint = getString(R.string.please_input_phone_number)
            account_et.inputType = InputType.TYPE_CLASS_NUMBER
            isPhoneRegister = true
        }

        // 勾选协议
        check_btn.setOnClickListener {
            // isAgree and the checkbox image are always changed together, so the image shows the
            // state that "next" checks.
            if (isAgree) {
                check_btn.setImageResource(R.drawable.agreement_uncheck)
                isAgree = false
            } else {
                check_btn.setImageResource(R.drawable.agreement_check)
                isAgree = true
            }
        }

    }

    override fun initSubscribe() {

        // 获取短信验证码的返回结果
        loginViewModel.getPhoneCodeResult.observe(this) {
            // Null results are skipped. error and success are handled separately, so a result that
            // carries both shows the toast and also opens the next screen.
            if (it == null) return@observe
            it.error?.let { error -> Kit.showErrorToast(error) }
            it.success?.let { time ->
                // 获取验证码成功，跳转到验证码页面
                VerificationCodeActivity.start(this, account, 1, time,
                        1, areaCode,"","")
            }
        }

        // 获取邮箱验证码的返回结果
        loginViewModel.getEmailCodeResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error -> Kit.showErrorToast(error) }
            it.success?.let { time ->
                // 获取验证码成功，跳转到验证码页面
                VerificationCodeActivity.start(this, account, 1, time,
                        2, areaCode, "","")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // A null intent leaves the current flag and code as they are.
            data ?: return
            val area: AreaBean = data.getSerializableExtra("data") as AreaBean
            // A null locale is passed as an empty string.
            area_img.setImageDrawable(PublicUtils.getDrawable(this, area.locale ?: ""))
            code_tv.text = area.code
        }
    }

    /**
     * EventBus subscriber; events with any type other than 1 are ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == 1) {
            finish()
        }
    }

}
