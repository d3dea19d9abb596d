/*
 * Verifies the user's password before the phone number or e-mail on the account is changed. The
 * caller passes the account type, old account and old phone code through start, and init reads
 * them back. initView chooses the title from the account type. Tapping next sends the stored login
 * account, the typed password and, for phone accounts only, the stored country code to the view
 * model. A successful result observed in initSubscribe opens ForgotPasswordActivity in mode 3, and
 * an event-bus event of type 1 closes the screen.
 */
package com.obvera.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.ForgotPasswordActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class ModifyAccountActivity : BaseActivity() {
    companion object {
        private const val TAG = "ModifyAccountActivity"

        /**
         * The extra keys written here must match those read in init, where a missing extra falls
         * back to 0 or an empty string.
         */
        fun start(context: Context, accountType: Int, oldAccount: String, oldPhoneCode: String) {
            val intent = Intent(context, ModifyAccountActivity::class.java)
            intent.putExtra("accountType", accountType)
            intent.putExtra("oldAccount", oldAccount)
            intent.putExtra("oldPhoneCode", oldPhoneCode)
            context.startActivity(intent)
        }
    }
    private var accountType = 0
    /**
     * Tracks whether the password field currently shows plain text; it starts false, so the first
     * tap reveals the password.
     */
    private var showAndHidePassword = false
    /**
     * Built on first access, from the listeners or initSubscribe, so the activity already exists
     * when it is passed to the factory.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(
            this, ViewModelFactory(this)
        )[PersonalViewModel::class.java]
    }
    private var oldAccount =""
    private var oldPhoneCode =""
    override fun setLayoutViewId(): Int {
        return R.layout.activity_modify_account
    }

    override fun init() {
        accountType = intent.getIntExtra("accountType", 0)
        oldAccount = intent.getStringExtra("oldAccount") ?: ""
        oldPhoneCode = intent.getStringExtra("oldPhoneCode") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        // Any type other than 1, including the default 0, gets the e-mail title.
        if (accountType==1){
            titleTv.text = getString(com.obvera.commonui.R.string.modify_mobile_phone_number)
        }else{
            titleTv.text = getString(com.obvera.commonui.R.string.modify_email)
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.show_password_btn).setOnClickListener {
            if (!showAndHidePassword) {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.show)
                showAndHidePassword = true
                findViewById<EditText>(R.id.password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.hide)
                showAndHidePassword = false
                findViewById<EditText>(R.id.password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the display mode switches.
            findViewById<EditText>(R.id.password_et).setSelection(findViewById<EditText>(R.id.password_et).text.length)
        }
        findViewById<Button>(R.id.btn_next_step).setOnClickListener {
            // Trimmed, so a password of only spaces counts as empty and is rejected with a toast.
            val password = findViewById<EditText>(R.id.password_et).text.toString().trim()

            if (TextUtils.isEmpty(password)) {
                Kit.showErrorToast(R.string.enter_your_password)
                return@setOnClickListener
            }
            val account = SpUtils.getStringNotSp("account")?:""
            val countryCode = SpUtils.getStringNotSp("sp_phone_code")?:""
            // E-mail accounts are verified without a country code
            personalViewModel.verifyAccount(account, password,if (!account.contains("@")){countryCode}else{""})


        }
    }

    override fun initSubscribe() {
        // Null results are skipped, and errors get no handling here; only a success moves on.
        personalViewModel.verifyAccountResult.observe(this,{result->
            if (result==null) return@observe
            if (result.error != null) {
                //验证失败，无需额外处理
            }
            if (result.success != null) {
                //验证成功，进入修改流程
                ForgotPasswordActivity.start(this,3,oldAccount,oldPhoneCode, accountType)

            }
        })
    }
    /**
     * Called by EventBus for each CommonEvent, and only type 1 closes this screen.
     */
    @Subscribe()
    fun finish(event: CommonEvent) {
        if(event.type == 1){
            finish()
        }
    }
}
