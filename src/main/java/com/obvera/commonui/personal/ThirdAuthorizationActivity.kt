/*
 * Lets a user link or unlink WeChat and QQ accounts for the profile passed in by start. initData
 * colours each switch green or gray depending on whether the User has an openId or qqId. Tapping a
 * row opens a confirm dialog that stores "1" or "2" in that platform's type field and then starts
 * its login. A type-13 or type-31 CommonEvent carrying an openid reaches refreshData, which sends
 * the openid and the stored type to the view model. initSubscribe observes the bind results, shows
 * a toast, and on success broadcasts a refresh and closes the screen.
 */
package com.obvera.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.User
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.QQBean
import com.obvera.commonutils.threelogin.LoginUtils
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.google.gson.Gson
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class ThirdAuthorizationActivity : BaseActivity(), IUiListener {


    /**
     * Built on first access with a factory that takes this activity; both bind calls and both
     * observed results go through this one instance.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }
    /**
     * Written in the WeChat dialog's confirm handler and read later in refreshData when the openid
     * event arrives, so it must be set before the login answers. It stays "1" if no dialog has
     * run.
     */
    var swtichWechatType = "1"
    /**
     * Same role as the WeChat field: the QQ dialog writes it and refreshData passes it to
     * bindQQAuth.
     */
    var swtichQQType = "1"
    override fun setLayoutViewId(): Int {
        return R.layout.activity_third_authorization
    }

    /**
     * Stays null if the intent has no "user" extra. Then initData leaves both switches unchanged,
     * and both rows offer linking, because TextUtils.isEmpty(null) is true.
     */
    private var user: User? = null
    override fun init() {
        // Reads the same key that start writes.
        user = intent.getSerializableExtra("user") as User?
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.third_authorization)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this,R.color.common_bg))
    }

    /**
     * Shows the state at launch only. The switches are not redrawn after a bind because a
     * successful bind finishes the activity.
     */
    override fun initData() {
        user?.let {
            if (!TextUtils.isEmpty(it.openId)){
                findViewById<ImageView>(R.id.wechat_switch).setImageResource(R.drawable.cb_green)
            }else{
                findViewById<ImageView>(R.id.wechat_switch).setImageResource(R.drawable.cb_gray)
            }
            if (!TextUtils.isEmpty(it.qqId)) {
                findViewById<ImageView>(R.id.qq_switch).setImageResource(R.drawable.cb_green)
            }else{
                findViewById<ImageView>(R.id.qq_switch).setImageResource(R.drawable.cb_gray)
            }
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.wechat_layout).setOnClickListener {
            val promptDialog = PromptDialog(this)
            promptDialog.isShowCancel(true)
            promptDialog.setTitle(getString(R.string.hint))

            // With no openId the dialog offers linking and stores "1"; with one it offers
            // unlinking and stores "2". Both branches run the same WeChat login, so only the
            // stored type separates the two requests.
            if (TextUtils.isEmpty(user?.openId)) {
                promptDialog.setContent(getString(R.string.confirm_authorization))
                promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        swtichWechatType = "1"
                        LoginUtils.wxLogin()
                    }

                    override fun onCancel() {
                    }

                })
            } else {
                promptDialog.setContent(getString(R.string.confirm_cancel_authorization))
                promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        swtichWechatType = "2"
                        LoginUtils.wxLogin()
                    }

                    override fun onCancel() {
                    }

                })
            }
            promptDialog.show()
        }

        findViewById<LinearLayout>(R.id.qq_layout).setOnClickListener {
            val promptDialog = PromptDialog(this)
            promptDialog.setTitle(getString(R.string.hint))
            promptDialog.isShowCancel(true)


            // Same choice as the WeChat row, driven by qqId instead of openId.
            if (TextUtils.isEmpty(user?.qqId)) {
                promptDialog.setContent(getString(R.string.confirm_authorization))
                promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        swtichQQType = "1"
                        // The activity is passed for all three arguments. Its IUiListener methods
                        // below turn the QQ answer into a type-31 event.
                        LoginUtils.qqLogin(this@ThirdAuthorizationActivity, this@ThirdAuthorizationActivity, this@ThirdAuthorizationActivity)
                    }

                    override fun onCancel() {
                    }

                })
            } else {
                promptDialog.setContent(getString(R.string.confirm_cancel_authorization))
                promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        swtichQQType = "2"
                        LoginUtils.qqLogin(this@ThirdAuthorizationActivity, this@ThirdAuthorizationActivity, this@ThirdAuthorizationActivity)
                    }

                    override fun onCancel() {
                    }

                })
            }
            promptDialog.show()
        }
    }

    override fun initSubscribe() {
        // An error leaves the screen open and shows it in a toast.
        personalViewModel.bindWxAuthResult.observe(this, Observer {
            // A null value is ignored. A result may carry an error, a success message or both, and
            // each part that is present is handled.
            val result = it ?: return@Observer
            result.error?.let {
                Kit.showToast(it)
            }
            result.success?.let {
                Kit.showSuccessToast(it)
                // 2: ask listeners to refresh their data
                BusUtils.post(CommonEvent(2,null))
                this.finish()
            }
        })
        // Handled the same way as the WeChat result, so success on either platform closes the
        // screen.
        personalViewModel.bindQQAuthResult.observe(this, Observer {
            val result = it ?: return@Observer
            result.error?.let {
                Kit.showToast(it)
            }
            result.success?.let {
                Kit.showSuccessToast(it)
                BusUtils.post(CommonEvent(2,null))
                this.finish()
            }
        })
    }

    override fun onWarning(p0: Int) {

    }

    @Subscribe
    @Throws(JSONException::class)
    fun refreshData(event: CommonEvent) {
        // Other event types are ignored. Both branches cast the payload to String; for type 31
        // that payload is the openid posted by onComplete.
        when (event.type) {
            // 13: WeChat login result carrying the openid
            13 -> {
                val openid = event.`object` as String
                personalViewModel.bindWxAuth(openid, swtichWechatType)
                //微信登录参数
            }
            // 31: QQ login result carrying the openid
            31 -> {
                val openid = event.`object` as String
                personalViewModel.bindQQAuth(openid, swtichQQType)
            }
        }
    }

    /**
     * Passes the returned data to the Tencent SDK so it can process the QQ login answer, then
     * continues the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.handleResultData(data, ThirdAuthorizationActivity())
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A null response or an empty JSON object shows a failure toast and stops. Otherwise the
     * openid parsed into QQBean is posted as a type-31 event, which refreshData turns into
     * bindQQAuth with the stored swtichQQType.
     */
    override fun onComplete(p0: Any?) {
        if (p0 == null) {
            Kit.showToast("登录失败")
            return
        }
        val response: JSONObject? = p0 as JSONObject
        val gson: Gson = Gson()
        val jsonStr: String = response.toString()
        val qqBean = gson.fromJson<Any>(jsonStr, QQBean::class.java) as QQBean//QQBean是封装的实体类用来接收QQ授权返回的信息
        if (response!!.length() == 0) {
            Kit.showToast("登录失败")
            return
        }
        BusUtils.post(CommonEvent(31, qqBean.openid))
    }

    /**
     * Only shows the SDK's error detail. swtichQQType keeps its value, and the next confirm
     * overwrites it.
     */
    override fun onError(p0: UiError?) {
        if (p0 != null) {
            Kit.showToast(p0.errorDetail)
        }
    }

    /**
     * The user sees a toast and nothing is posted, so no bind request is made.
     */
    override fun onCancel() {
        Kit.showToast("onCancel")
    }

    companion object {
        private val TAG = "ThirdAuthorizationActivity"

        /**
         * Stores the user as a Serializable extra under "user", which init reads back. A null user
         * is allowed and leaves both rows offering linking.
         */
        fun start(context: Context, user: User?) {
            val intent = Intent(context, ThirdAuthorizationActivity::class.java)
            intent.putExtra("user", user as Serializable?)
            context.startActivity(intent)
        }
    }

}
