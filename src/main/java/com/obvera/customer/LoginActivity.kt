/*
 * Sign-in screen: the user enters a phone number (with area code) or an email address plus a
 * password, or authorizes through WeChat or QQ, and each route ends in a LoginViewModel request.
 * The password, WeChat and QQ results all go to one shared observer, which only acts when isLogin
 * was set just before the request. A successful login saves the account (and the area code in
 * phone mode) through SpUtils. If the user has exactly one identity, it is selected automatically
 * and MainActivity opens; otherwise IdentitySelectionActivity opens. Three quick taps on the logo
 * open a server-change dialog.
 */
package com.obvera.customer

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.ChangeServerDialog
import com.obvera.commonui.login.AreaCodeActivity
import com.obvera.commonui.login.ForgotPasswordActivity
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonui.network.bean.RoleBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.network.bean.QQBean
import com.obvera.commonutils.threelogin.LoginUtils
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.MyTagHandler
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.google.gson.Gson
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * 登录页面
 *
 */
class LoginActivity : BaseActivity(), IUiListener {

    // 日志文本
    private val TAG = "LoginActivity"
    // 是否点击了登录
    private var isLogin = false
    // 密码是否显示
    private var showAndHidePassword = false
    // 是否同意
    private var isAgree = false
    // 用户信息
    private var user: User? = null
    // 弹窗
    private var dialog: ChangeServerDialog? = null
    // 用户登录类别
    private var isPhoneLogin = true
    // 登录接口
    private val loginViewModel: LoginViewModel by lazy {
        // Built on first access, from initSubscribe or a click handler, so the observers and
        // requests all share this one view model.
        val factory = ViewModelFactory(this)
        ViewModelProvider(this, factory).get(
            LoginViewModel::class.java
        )
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_login
    }

    override fun onWarning(call: Int) {
    }

    override fun initView() {
        // 顶部标题栏适配
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.login_status_bar))
        // 滑动冲突处理
        PublicUtils.scrollViewSlidingConflict(this, findViewById(R.id.login_scroll))
        // Wraps the two link texts in tag1 and tag2, plus an empty tag0, so that MyTagHandler
        // reports clickFlag 1 or 2 for them; any other flag falls through the when and does
        // nothing.
        val userAgreement = "<tag1>" + getString(R.string.user_agreement) + "</tag1>"
        val privacyPolicy = "<tag2>" + getString(R.string.privacy_policy) + "</tag2>"
        val formatStr = String.format(getString(R.string.register_agreement_description), "<tag0></tag0>", userAgreement, privacyPolicy)
        findViewById<TextView>(R.id.register_agreement_tv)
            .text = Html.fromHtml(formatStr, null, MyTagHandler(this, { _, _, clickFlag ->
            when (clickFlag) {
                1 -> {
                    val title = getString(R.string.user_agreement)
                    WebActivity.start(this, "User_Agreement", title)
                }
                2 -> {
                    val title = getString(R.string.privacy_policy)
                    WebActivity.start(this, "Privacy_Policy", title)
                }
            }
        }, 3, R.color.main_color))
        // Clickable spans made by the tag handler only receive taps when the TextView uses
        // LinkMovementMethod.
        findViewById<TextView>(R.id.register_agreement_tv).isClickable = true
        findViewById<TextView>(R.id.register_agreement_tv).movementMethod = LinkMovementMethod.getInstance()
        // Restores the last account that logged in successfully, which resultObserver saves.
        initAccount()
    }

    private fun initAccount() {
        val account = SpUtils.getStringNotSp("account")
        val areaCode = SpUtils.getStringNotSp("sp_phone_code")
        if (!TextUtils.isEmpty(account)) {
            findViewById<EditText>(R.id.account_et).setText(account)
            // Puts the cursor after the restored text. The account is non-empty here, so the 0
            // fallback is not used.
            findViewById<EditText>(R.id.account_et).setSelection(account?.length ?: 0)
            if (account?.contains("@") == false) {
                if (!TextUtils.isEmpty(areaCode)) {
                    findViewById<TextView>(R.id.code_tv).text = areaCode
                    findViewById<ImageView>(R.id.area_img).setImageDrawable(areaCode?.let {
                        PublicUtils.areaCodeToDrawable(this, it)
                    })
                }
            } else if (isPhoneLogin) {
                loginSelect()
            }
        }
    }

    /**
     * 按钮点击事件
     *
     */
    override fun initListener() {
        // 切换区域
        findViewById<LinearLayout>(R.id.area_select_layout).setOnClickListener {
            // Request code 100 is the one onActivityResult checks before reading the chosen
            // AreaBean.
            AreaCodeActivity.start(this, 100)
        }
        // 清除当前输入
        findViewById<ImageView>(R.id.clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.account_et).setText("")
        }
        // 显示/隐藏密码
        findViewById<ImageView>(R.id.show_password_btn).setOnClickListener {
            if (!showAndHidePassword) {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.show)
                showAndHidePassword = true
                //显示密码
                findViewById<EditText>(R.id.password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.hide)
                showAndHidePassword = false
                //隐藏密码
                findViewById<EditText>(R.id.password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            //切换后将EditText光标置于末尾
            findViewById<EditText>(R.id.password_et).setSelection(findViewById<EditText>(R.id.password_et).text.length)
        }
        // 忘记密码事件
        findViewById<TextView>(R.id.btn_forgot_password).setOnClickListener {
            ForgotPasswordActivity.start(this, 2, "", "", 0)
        }
        // 注册账号点击事件
        findViewById<TextView>(R.id.btn_register).setOnClickListener {
            // Registration starts from a new User that offers two roles, with ports "1" and "2",
            // and IdentitySelectionActivity is opened with the true flag.
            val user = User()
            val list: ArrayList<RoleBean> = ArrayList()
            val teacherRole = RoleBean()
            teacherRole.port = "1"
            val parentRole = RoleBean()
            parentRole.port = "2"
            list.add(teacherRole)
            list.add(parentRole)
            user.list = list
            IdentitySelectionActivity.start(this@LoginActivity, user, true)
        }
        // 验证码登录
        findViewById<Button>(R.id.btn_verification_code).setOnClickListener {
            CodeLoginActivity.start(this)
        }
        // 账号密码登录
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // The area code is read even in email mode and is always passed to login.
            val account = findViewById<EditText>(R.id.account_et).text.toString().trim()
            val areaCode = findViewById<TextView>(R.id.code_tv).text.toString().trim()
            val password = findViewById<EditText>(R.id.password_et).text.toString().trim()
            // Checks run in order: empty account, then empty password, then the agreement
            // checkbox. Only the first failing check shows its toast.
            when {
                TextUtils.isEmpty(account) -> {
                    if (isPhoneLogin) {
                        Kit.showErrorToast(R.string.please_input_phone_number)
                    } else {
                        Kit.showErrorToast(R.string.please_input_your_email)
                    }
                }
                TextUtils.isEmpty(password) -> {
                    Kit.showErrorToast(R.string.please_enter_password)
                }
                !findViewById<CheckBox>(R.id.checkbox).isChecked -> {
                    Kit.showErrorToast(R.string.please_select_agree)
                }
                else -> {
                    // The format check is loose: phone mode needs PublicUtils.isNumber, and email
                    // mode only needs an "@". For example, "a@" passes and "abc.com" fails.
                    if (isPhoneLogin) {
                        if (!PublicUtils.isNumber(account)) {
                            Kit.showErrorToast(R.string.phone_number_error)
                            return@setOnClickListener
                        }
                    } else {
                        if (!account.contains("@")) {
                            Kit.showErrorToast(R.string.email_error)
                            return@setOnClickListener
                        }
                    }
                    // Must be set before the request, or resultObserver discards the result.
                    isLogin = true
                    loginViewModel.login(account, password, areaCode)
                }
            }
        }
        // 登录切换
        findViewById<TextView>(R.id.login_select_tv).setOnClickListener {
            // The account is cleared before the mode flips, so text typed for one mode is not kept
            // in the other.
            findViewById<EditText>(R.id.account_et).setText("")
            loginSelect()
        }
        findViewById<ImageView>(R.id.wei_xin_btn).setOnClickListener {
            // The WeChat code comes back as a WX_AUTHORIZATION_SUCCESS event, which refreshData
            // handles.
            LoginUtils.wxLogin()
        }
        findViewById<ImageView>(R.id.qq_btn).setOnClickListener {
            // This activity is the IUiListener, so the QQ outcome arrives in onComplete, onError
            // or onCancel.
            LoginUtils.qqLogin(this, this, this)
        }
        findViewById<ImageView>(R.id.login_logo_img).setOnClickListener {
            moreClick()
        }
    }

    // 点击
    private val mHints = arrayOfNulls<Long>(3)

    /**
     * 弹窗
     *
     * @param style 样式
     */
    fun showChangeServerDialog(style: Int) {
        // The first call creates the dialog. Later calls reuse it, restyle it with setStyle(style,
        // true) and clear it. The confirm listener captures style, so it is registered again on
        // every call. Style 1 compares the entered text with a fixed value: a match dismisses the
        // dialog and calls this method again with style 2, which goes through the reuse branch; a
        // mismatch shows a toast and leaves the dialog open. In style 2, any confirm dismisses the
        // dialog and shows the success toast, and the entered data is not used.
        if (dialog == null) {
            dialog = ChangeServerDialog(this)
            dialog?.setStyle(style)
            dialog?.let {
                it.setOnConfirmListener(object : ChangeServerDialog.OnConfirmListener {
                    override fun onConfirm(data: String) {
                        when (style) {
                            1 -> {
                                if (data == "obveRa666") {
                                    dialog?.let {
                                        it.dismiss()
                                    }
                                    // 更换服务器
                                    showChangeServerDialog(2)
                                } else {
                                    Kit.showToast(R.string.wrong_password)
                                }
                            }
                            2 -> {
                                dialog?.let {
                                    it.dismiss()
                                }
                                Kit.showToast(R.string.change_server_success)
                            }
                        }
                    }

                    override fun onClose() {}
                })
            }
            dialog?.let {
                it.show()
            }
        } else {
            dialog?.let {
                it.setStyle(style, true)
            }
            dialog?.let {
                it.clear()
            }
            dialog?.let {
                it.setOnConfirmListener(object : ChangeServerDialog.OnConfirmListener {
                    override fun onConfirm(data: String) {
                        when (style) {
                            1 -> {
                                if (data == "obveRa666") {
                                    dialog?.let {
                                        it.dismiss()
                                    }
                                    // 更换服务器
                                    showChangeServerDialog(2)
                                } else {
                                    Kit.showToast(R.string.wrong_password)
                                }
                            }
                            2 -> {
                                dialog?.let {
                                    it.dismiss()
                                }
                                Kit.showToast(R.string.change_server_success)
                            }
                        }
                    }

                    override fun onClose() {}
                })
            }
            dialog?.let {
                it.show()
            }
        }
    }

    // 500毫秒内连续点击三次弹出切换服务器弹窗
    private fun moreClick() {
        // Shifts the tap history left, dropping the oldest tap, and stores the newest. The dialog
        // opens when the oldest of the three taps is at most 500 ms old. For taps at 1000, 1200
        // and 1400 ms, 1400 − 1000 = 400, so the dialog opens; for 1000, 1300 and 1600 ms the gap
        // is 600, so it does not.
        System.arraycopy(mHints, 1, mHints, 0, mHints.size - 1)
        mHints[mHints.size - 1] = SystemClock.uptimeMillis()
        val first = mHints[0]
        if (first != null && SystemClock.uptimeMillis() - first <= 500) {
            showChangeServerDialog(1)
        }
    }

    /**
     * 登录选择
     *
     */
    private fun loginSelect() {
        // Toggles between phone and email mode. The area selector shows only in phone mode, the
        // switch label names the other mode, and the keyboard type follows the mode. initAccount,
        // the submit checks and the saving of the area code all read isPhoneLogin.
        if (isPhoneLogin) {
            findViewById<LinearLayout>(R.id.area_select_layout).visibility = View.GONE
            findViewById<TextView>(R.id.login_select_tv).text = getString(R.string.number_login)
            findViewById<EditText>(R.id.account_et).hint = getString(R.string.please_input_your_email)
            findViewById<EditText>(R.id.account_et).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            isPhoneLogin = false
        } else {
            findViewById<LinearLayout>(R.id.area_select_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.login_select_tv).text = getString(R.string.email_login)
            findViewById<EditText>(R.id.account_et).hint = getString(R.string.please_input_phone_number)
            findViewById<EditText>(R.id.account_et).inputType = InputType.TYPE_CLASS_NUMBER
            isPhoneLogin = true
        }
    }

    override fun initData() {
    }

    /**
     * 事件订阅
     *
     */
    override fun initSubscribe() {
        // All three login routes share resultObserver, so the isLogin gate applies to each of
        // them.
        loginViewModel.loginResult.observe(this, resultObserver)
        loginViewModel.wxLoginResult.observe(this, resultObserver)
        loginViewModel.qqLoginResult.observe(this, resultObserver)
        // This result only matters after the single-identity path in resultObserver, which sets
        // user. If user is null or its list is empty, nothing is saved and the screen stays open.
        // On success, the first role's port (default "2"), depId, depName and id are saved before
        // MainActivity opens and this screen finishes.
        loginViewModel.identitySelectionResult.observe(this, Observer {
            it ?: return@Observer
            if (it.error != null) {
                Kit.showErrorToast(it.error!!)
            }
            if (it.success != null) {
                // 保存用户身份
                user?.let { user ->
                    if (!user.list.isNullOrEmpty()) {
                        // 当前身份
                        SpUtils.putNotSp("current_identity", user.list?.get(0)?.port ?: "2")
                        // 当前选择的医院/公司
                        SpUtils.putNotSp("current_depId", user.list?.get(0)?.depId ?: "")
                        // 当前选择的医院/公司名称
                        SpUtils.putNotSp("current_depName", user.list?.get(0)?.depName ?: "")
                        // 当前用户id
                        SpUtils.putNotSp("current_userId", user.list?.get(0)?.id ?: "")
                        MainActivity.start(this)
                        finish()
                    }
                }
            }
        })
    }

    /**
     * 事件监听
     *
     * @param event
     */
    @Subscribe
    @Throws(JSONException::class)
    fun refreshData(event: CommonEvent) {
        // FINISH_ACTIVITY reloads the saved account. The two authorization events expect the event
        // object to be a String: the WeChat code or the QQ openid.
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                initAccount()
            }
            // 关闭登录页面
            CommonEvent.FINISH_LOGIN_ACTIVITY -> {
                finish()
            }
            // 微信登录
            CommonEvent.WX_AUTHORIZATION_SUCCESS -> {
                val code = event.`object` as String
                // Opens the isLogin gate so the wxLoginResult value is handled.
                isLogin = true
                loginViewModel.wxLogin(code)
            }
            // qq登录
            CommonEvent.QQ_AUTHORIZATION_SUCCESS -> {
                val openId = event.`object` as String
                // Opens the isLogin gate so the qqLoginResult value is handled.
                isLogin = true
                loginViewModel.qqLogin(openId)
            }
        }
    }

    private val resultObserver = Observer<MyResult<LoginBean>> {
        // Results that arrive without a pending request are ignored. This covers LiveData handing
        // its latest value to an observer that becomes active again. The flag is reset before
        // anything else, so each request is handled at most once.
        if (!isLogin) {
            return@Observer
        }
        isLogin = false
        it ?: return@Observer
        if (it.error != null) {
            Kit.showErrorToast(it.error!!)
        }
        if (it.success != null) {
            // The text in account_et is saved on every successful login, including WeChat and QQ
            // logins.
            SpUtils.putNotSp("account", findViewById<EditText>(R.id.account_et).text.toString().trim())
            if (isPhoneLogin) {
                SpUtils.putNotSp("sp_phone_code", findViewById<TextView>(R.id.code_tv).text.toString().trim())
            }
            // Only a list of exactly one identity is selected automatically. A null list or more
            // identities fall to IdentitySelectionActivity.
            if (it.success?.user?.list?.size == 1) {
                user = it.success?.user
                loginViewModel.identitySelection(0)
            } else {
                IdentitySelectionActivity.start(this, it.success?.user)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.handleResultData(data, LoginActivity())
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the result of AreaCodeActivity, started with code 100. It expects a serializable
        // AreaBean under "data" and shows its flag and code.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            val areaBean = data.getSerializableExtra("data") as AreaBean
            findViewById<ImageView>(R.id.area_img).setImageDrawable(PublicUtils.getDrawable(this, areaBean.locale ?: ""))
            findViewById<TextView>(R.id.code_tv).text = areaBean.code
        }
    }

    /**
     * A null response or an empty JSON object shows a failure toast. Otherwise the openid parsed
     * by Gson into QQBean is posted as QQ_AUTHORIZATION_SUCCESS, which refreshData turns into
     * qqLogin.
     */
    override fun onComplete(p0: Any?) {
        if (p0 == null) {
            Kit.showToast("登录失败")
            return
        }
        val obj = p0 as JSONObject
        val qqBean = Gson().fromJson(obj.toString(), QQBean::class.java)
        if (obj.length() == 0) {
            Kit.showToast("登录失败")
            return
        }
        BusUtils.post(CommonEvent(CommonEvent.QQ_AUTHORIZATION_SUCCESS, qqBean.openid))
    }

    /**
     * Shows the SDK's error detail. A null error shows nothing.
     */
    override fun onError(p0: UiError?) {
        p0?.let {
            Kit.showToast(it.errorDetail)
        }
    }

    override fun onCancel() {
        Kit.showToast("onCancel")
    }

    companion object {
        /**
         * Opens this screen without extras. The saved account is restored from SpUtils in
         * initView.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
