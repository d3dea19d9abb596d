/*
 * Shows a web page in a WebView inside a native screen that can also start sign-up, payment and
 * expert chat. The caller passes its choices as intent extras through start; init copies them into
 * fields, and initView builds the URL from those fields and loads it. The page is either an
 * agreement keyed by webKey or, by type, an activity or an expert page. HomeViewModel requests
 * answer through LiveData observed in initSubscribe, and those results change the bottom buttons
 * or open other screens. activeType, itemId and money are shared between the click handlers and
 * the observers.
 */
package com.obvera.parent.home.common

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.pay.CommonPayActivity
import com.obvera.parent.utils.AndroidBug5497Workaround
import com.obvera.commonui.activity.ChatActivity
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo

import kotlinx.android.synthetic.main.activity_web_common.*

import org.greenrobot.eventbus.Subscribe

class CommonWebActivity : BaseActivity() {

    private var type = 0// 1活动  2专家问诊

    private var status = 0// 3 已结束

    /**
     * Starts as the "activeType" extra, but the actInfoFindById observer overwrites it with the
     * server's completeStatus, so fl_btn clicks follow the latest server value.
     */
    private var activeType = 0

    private var url = ""

    private var motionName = ""

    private var webKeyStr = ""
    private var titleStr = ""

    private var itemId = ""

    /**
     * A negative amount hides the expert ask button; a positive amount sends activity sign-up
     * through payment instead of addSRecord.
     */
    private var money = 0.0

    private val homeViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        ).get(HomeViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_web_common
    }

    override fun init() {
        webKeyStr = intent.getStringExtra("webKey") ?: ""
        titleStr = intent.getStringExtra("title") ?: ""
        type = intent.getIntExtra("type", 0)
        // If the extra is missing this defaults to 2, not 3, so the ended badge stays hidden.
        status = intent.getIntExtra("status", 2)
        activeType = intent.getIntExtra("activeType", 0)
        money = intent.getDoubleExtra("money", 0.0)
        itemId = intent.getStringExtra("id") ?: ""
        motionName = intent.getStringExtra("motionName") ?: ""

    }


    /**
     * initView runs on every resume, not only once, so returning from payment or sign-up rebuilds
     * the URL and reloads the page, and type 1 re-requests the activity info.
     */
    override fun onResume() {
        super.onResume()
        initView()
        try {
            RequestDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        AndroidBug5497Workaround.assistActivity(this)
        baseTitleView.visibility = View.VISIBLE

        //WebView加载web资源
        val wSet = web_view.settings

        wSet.builtInZoomControls = true//支持缩放
        wSet.javaScriptEnabled = true
        wSet.domStorageEnabled = true
        wSet.displayZoomControls = false//隐藏原声缩放控件
        wSet.setAppCacheEnabled(false)
        RequestDialog.show(this)
        val language = PublicUtils.getCurrentLanguage()
        val token = SpUtils.getStringSp("sp_token") ?: ""

        // The agreement page wins only when both webKey and title are non-empty; otherwise type
        // picks the page, and a type other than 1 or 2 leaves url unchanged (empty on first load).
        if (!TextUtils.isEmpty(webKeyStr) && !TextUtils.isEmpty(titleStr)) {
            titleTv.text = titleStr
            url =
                RetrofitHttp.baseUrl + "others/agreement/" + webKeyStr + "?locale=" + language
        } else {
            when (type) {
                1 -> {
                    // With itemId "42" this gives baseUrl + "act.html?id=42&token=" followed by
                    // the stored token, and an empty token if none is saved.
                    url =
                        RetrofitHttp.baseUrl + "act.html?id=" + itemId + "&token=" + token
                    tv_button.visibility = View.GONE
                    fl_btn.visibility = View.VISIBLE
                    if (status == 3) {
                        iv_end.visibility = View.VISIBLE
                    } else {
                        iv_end.visibility = View.GONE
                    }

                    baseMenuView.visibility = View.VISIBLE
                    menuImg.setImageResource(R.drawable.ranking_list_green)

                    // itemId must be a decimal integer here, since toInt throws
                    // NumberFormatException on an empty or non-numeric id; the answer arrives in
                    // the actInfoFindByIdResult observer.
                    homeViewModel.actInfoFindById(itemId.toInt())
                }
                2 -> {

                    url =
                        RetrofitHttp.baseUrl + "expert.html?id=" + itemId + "&token=" + token
                    // A money of 0 still shows the button; only negative values hide it.
                    if (money < 0) {
                        tv_button.visibility = View.GONE
                    } else {
                        tv_button.visibility = View.VISIBLE
                    }
                    tv_button.text = getString(R.string.begin_ask)
                    fl_btn.visibility = View.GONE

                }
            }

        }

        web_view.webViewClient = object :
            WebViewClient() {
            override fun onPageStarted(
                view: WebView,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(
                view: WebView,
                url: String?
            ) {
                super.onPageFinished(view, url)
                // Skips the title and dialog updates when isRunning is false, so a page that
                // finishes loading after the screen has gone touches no views.
                if (!isRunning) {
                    return
                }
                setTitle(view)
                RequestDialog.dismiss()
            }

            override fun onLoadResource(
                view: WebView,
                url: String?
            ) {
                super.onLoadResource(view, url)
                // Also called for each sub-resource, so the header title follows document.title
                // before the page has finished.
                setTitle(view)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {   //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                return false
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The dialog offers only a cancel button, and that button calls handler.cancel(),
                // so the page load stops whenever the certificate check fails.
                if (!isRunning) {
                    return
                }
                RequestDialog.dismiss()

                var builder =
                    AlertDialog.Builder(this@CommonWebActivity)
                builder.setCancelable(false)
                builder.setTitle(getString(R.string.hint))
                builder.setMessage(getString(R.string.ssl_error))
                builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    handler?.cancel()
                    dialog.dismiss()
                }
                builder.create().show()
            }
        }

        LogUtils.i(TAG, "------- url =   $url")

        // On API 21 and above, compatibility mode lets an HTTPS page load some HTTP sub-resources
        // under the platform's rules; older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                web_view.settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        web_view.loadUrl(url)
    }

    override fun initListener() {
        backView.setOnClickListener {
            webGoBack()
        }
        // Acts only for activities (type 1): activeType 0 means not yet signed up, and 1 opens
        // data entry. Any other completeStatus makes the click do nothing.
        fl_btn.setOnClickListener {
            if (type == 1) {
                when (activeType) {
                    0 -> {
                        // Paid activities go to CommonPayActivity with pay type 1; free ones
                        // register directly, and success is reported by the addSRecordResult
                        // observer.
                        if (money > 0) {
                            CommonPayActivity.start(
                                this@CommonWebActivity,
                                1,
                                0,
                                itemId,
                                money
                            )
                        } else {
                            homeViewModel.addSRecord(itemId)
                        }
                    }
                    1 -> {
                        EnterActivity.start(
                            this@CommonWebActivity,
                            itemId.toInt(),
                            type,
                            null,
                            motionName
                        )
                    }

                }
            }
        }
        tv_button.setOnClickListener {
            if (type == 2)
                // Like the other toInt calls, this needs a numeric itemId; the reply goes to
                // toExpertIMResult.
                homeViewModel.toExpertIM(itemId.toInt())
        }
        baseMenuView.setOnClickListener {//排行榜
            // Opens the ranking page for this activity through WebActivity with type 11 and the
            // same itemId.
            WebActivity.start(
                this@CommonWebActivity,
                "",
                "",
                11,
                itemId
            )
        }
    }


    override fun initSubscribe() {

        // The server decides between paying first and chatting. When pay is true,
        // CommonPayActivity starts with pay type 2, the numeric item id and the order id returned,
        // or an empty string if the id is null.
        homeViewModel.toExpertIMResult.observe(this, Observer {
            if (it == null) return@Observer
            val result = it.success
            result?.let {
                if (result.pay) {
                    //去支付
                    CommonPayActivity.start(
                        this,
                        2,
                        itemId.toInt(),
                        result.id ?: "",
                        intent.getDoubleExtra("money", 0.0)
                    )
                } else {
                    //聊天
                    val easeIdList = ArrayList<String>()
                    easeIdList.add(result.expertIM)
                    // Looks up the expert's chat profile so the chat screen can show a nickname;
                    // an empty or null result opens no chat.
                    EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(
                        easeIdList.toTypedArray(),
                        object : EMValueCallBack<Map<String, EMUserInfo>> {
                            override fun onSuccess(value: Map<String, EMUserInfo>?) {
                                if (value == null || value.isEmpty()) {
                                    return
                                }
                                // Starts ChatActivity once per returned entry, and each start uses
                                // the same expertIM; result.type 3 sets the chat's boolean flag.
                                for (map in value) {
                                    val nickname = map.value?.nickname
                                    ChatActivity.userChatStart(
                                        this@CommonWebActivity,
                                        result.expertIM,
                                        result.type == 3,
                                        nickname
                                    )
                                }
                            }

                            override fun onError(error: Int, errorMsg: String) {
                                // The callback may run off the main thread, so the toast is posted
                                // to the UI thread.
                                runOnUiThread { Toast.makeText(this@CommonWebActivity, errorMsg, Toast.LENGTH_SHORT).show() }
                            }
                        })

                }
            }
        })
        homeViewModel.addSRecordResult.observe(this) {
            if (it == null) return@observe
            val result = it.success
            // Only a non-null success payload counts as a sign-up; the dialog's finish() then
            // closes this screen.
            result?.let {
                try {
                    showSuccessDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        homeViewModel.actInfoFindByIdResult.observe(this) {
            if (it == null) return@observe
            val result = it.success
            result?.let {
                activeType = result.completeStatus
                if (result.completeStatus == 0) {//0是未报名
                    tv_btn.text = getString(R.string.sign_up)
                    iv_btn.setImageResource(R.drawable.iv_arrow_top)
                } else {
                    tv_btn.text = getString(R.string.enter_data)
                    iv_btn.setImageResource(R.drawable.iv_note_white)
                    // A null remark leaves fl_btn as initView set it; a non-blank remark hides the
                    // button and a blank one shows it.
                    if (result.remark != null) {
                        if (!result.remark.isNullOrBlank()) {
                            fl_btn.visibility = View.GONE
                        } else {
                            fl_btn.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    //报名成功弹框
    private fun showSuccessDialog() {
        var dialog = SuccessDialog(this)
        dialog.run {
            // Inside run the receiver is already dialog, so this call and the unqualified ones
            // below all configure the same SuccessDialog.
            dialog?.isHideClose(true)
            setContentTv(getString(R.string.sign_up_successfully))
            setBtnTv(getString(R.string.back))
            setOnConfirmListener(object : SuccessDialog.OnConfirmListener {
                // Confirming closes the whole web screen, not just the dialog; onClose does
                // nothing.
                override fun onConfirm() {
                    finish()
                }

                override fun onClose() {

                }
            })
            show()
        }
    }

    /**
     * The page's own title is used only when no agreement title was passed, so an explicit title
     * is never overwritten.
     */
    private fun setTitle(view: WebView?) {
        if (TextUtils.isEmpty(webKeyStr) && TextUtils.isEmpty(titleStr))
            titleTv.text = view?.title ?: ""
    }


    companion object {
        private const val TAG = "WebActivity"

        /**
         * Every extra has a default, so callers pass only what their page needs. Example: an
         * expert page uses type 2, id and money, and leaves webKey and title empty so the type
         * branch runs.
         */
        fun start(
            context: Context,
            webKey: String = "",
            title: String = "",
            type: Int = 0,
            id: String = "",
            dataType: Int = 0,
            url: String = "",
            status: Int = 0,
            motionName: String = "",
            money: Double = 0.0,
            activeType: Int = 0
        ) {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.putExtra("webKey", webKey)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            intent.putExtra("activeType", activeType)
            intent.putExtra("id", id)
            intent.putExtra("dataType", dataType)
            intent.putExtra("url", url)
            intent.putExtra("status", status)
            intent.putExtra("motionName", motionName)
            intent.putExtra("money", money)
            context.startActivity(intent)
        }
    }


    /**
     * Both the header back view and the system back key walk back through WebView history first,
     * and the screen closes only when no earlier page remains.
     */
    private fun webGoBack() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        webGoBack()
    }

    @Subscribe
    fun refresh(event: ParentEvent) {
        if (event.type == ParentEvent.START_CONTACT) {
            homeViewModel.toExpertIM(itemId.toInt())
        }
    }
}
