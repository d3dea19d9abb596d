/*
 * Hosts a WebView that loads one page chosen from the launching intent and links that page to
 * native code. The companion start builds the intent, and init copies its extras into fields.
 * initView picks the URL, configures the title-bar menu, installs the clients and the JavaScript
 * bridge, and then loads the page. The URL is either a msg.html page keyed by webKey or a route
 * chosen by type with the saved token appended. Page loads, bridge calls and menu taps are posted
 * as CommonEvent values through BusUtils, and refreshData writes a posted URL back into url, which
 * sharing and back handling read later. Fullscreen video works by attaching the page's custom view
 * to the window decor.
 */
package com.obvera.commonui.personal

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.obvera.commonui.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.utils.WeChatUtils

import gdut.bsx.share2.Share2

import kotlinx.android.synthetic.main.activity_web.*

import org.greenrobot.eventbus.Subscribe

import unnamed.KeyBoardListener

class WebActivity : BaseActivity() {
    private var webKeyStr = ""
    private var titleStr = ""
    private var type = 0
    /**
     * Only compared with 1, in the type 4 branch; any other value, including the default 0,
     * selects the staties page.
     */
    private var dataType = 0//任务的不同状态，1完成，2未完成
    private var resourceId = ""
    private var orderId = ""
    private var schoolId = 0
    private var gradeId = 0
    private var classId = 0
    private var schoolName = ""
    private var gradeName = ""
    private var className = ""
    /**
     * Starts as the url extra, but initView overwrites it for a webKey page and for types 1 to 24.
     * For any other type it keeps the intent value. refreshData replaces it when a type 21 event
     * arrives.
     */
    private var url = ""
    /**
     * Set in showCustomView and cleared in hideCustomView together with customView; a non-null
     * customView means a fullscreen view is attached to the decor.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var customView: View? = null
    /**
     * Set when a non-http link is handed to another app and never reset here. After that, onResume
     * skips the reload and back closes the screen instead of stepping through history.
     */
    var isOutSideApp = false

    override fun setLayoutViewId(): Int {
        return R.layout.activity_web
    }

    /**
     * Copies the extras written by start into fields read by initView, initListener and the share
     * helpers. Where a default is given, strings fall back to empty and ints to 0.
     */
    override fun init() {
        webKeyStr = intent.getStringExtra("webKey") ?: ""
        titleStr = intent.getStringExtra("title") ?: ""
        type = intent.getIntExtra("type", 0)
        dataType = intent.getIntExtra("dataType", 0)
        resourceId = intent.getStringExtra("id") ?: ""
        orderId = intent.getStringExtra("orderId") ?: ""
        schoolId = intent.getIntExtra("schoolId", 0)
        gradeId = intent.getIntExtra("gradeId", 0)
        classId = intent.getIntExtra("classId", 0)
        schoolName = intent.getStringExtra("schoolName") as String
        gradeName = intent.getStringExtra("gradeName") as String
        className = intent.getStringExtra("className") as String
        url = intent.getStringExtra("url") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        //初始化监听器
        KeyBoardListener.getInstance(this)?.init()

        baseTitleView.visibility = View.VISIBLE
        // JavaScript, DOM storage, wide viewport with overview mode and zoom without on-screen
        // controls are enabled. Caching is off, so each load fetches from the network, and media
        // may play without a user gesture.
        web_view.settings.run {
            cacheMode = WebSettings.LOAD_NO_CACHE
            builtInZoomControls = true
            javaScriptEnabled = true
            domStorageEnabled = true
            displayZoomControls = false
            setJavaScriptCanOpenWindowsAutomatically(true)
            setSupportZoom(true)
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            setLoadsImagesAutomatically(true)
            setMediaPlaybackRequiresUserGesture(false)
            allowFileAccess = true
            setNeedInitialFocus(true)
        }

        // The loading dialog stays up until onPageFinished or onReceivedSslError dismisses it.
        RequestDialog.show(this)
        PublicUtils.getCurrentLanguage()
        // Saved login token, or empty if none. Most routes append it as token=, so an empty token
        // yields the parameter with no value.
        val token = SpUtils.getStringSp("sp_token") ?: ""

        // A webKey together with a title takes precedence over type. The key maps to a number for
        // msg.html, so Contact_Us gives base URL + msg.html?type=5, and an unknown key gives type=
        // with nothing after it.
        if (!TextUtils.isEmpty(webKeyStr) && !TextUtils.isEmpty(titleStr)) {
            titleTv.text = titleStr
            val typeString = when (webKeyStr) {
                "Privacy_Policy" -> "1"
                "User_Agreement" -> "2"
                "Wallet_Description" -> "3"
                "Contact_Us" -> "5"
                "Account_Cancellation" -> "6"
                else -> ""
            }
            url = RetrofitHttp.getBaseUrl() + "msg.html?type=${typeString}"
        } else {
            // Routes under getWebUrl are hash routes under AIVISIONH5; the others are pages under
            // getBaseUrl. Types 1, 2, 10, 11 and 22, and 16 when a title was given, show the menu
            // icon whose tap initListener handles per type.
            when (type) {
                1 -> {
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/static/health/health?token=" + token
                    baseMenuView.visibility = View.VISIBLE
                    menuImg.setImageResource(R.drawable.share_green)
                }
                2 -> {
                    url = RetrofitHttp.getBaseUrl() + "adv.html?id=" + resourceId + "&token=${token}"
                    baseMenuView.visibility = View.VISIBLE
                    menuImg.setImageResource(R.drawable.share_green)
                }
                3 -> {
                    url = RetrofitHttp.getWebUrl().toString() + "AIVISIONH5/#/pages/course/video/video?id=" + "${resourceId}&token=${token}"
                }
                4 -> {
                    // dataType 1 opens the complete page and any other value the staties page,
                    // both with type=2. Type 5 reuses staties with type=1, and type 7 reuses
                    // complete with type=3.
                    url = if (dataType == 1)
                        RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/task/complete/complete?id=" + "${resourceId}&token=${token}&type=2"
                    else
                        RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/task/staties/staties?id=" + "${resourceId}&token=${token}&type=2"
                }
                5 -> {
                    url =  RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/task/staties/staties?id=" + "${resourceId}&token=${token}&type=1"
                }
                6 -> {
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/static/record/record?token=" + "${token}"
                }
                7 -> {
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/task/complete/complete?id=" + "${resourceId}&token=${token}&type=3"
                }
                8 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/testpaper/testpaper?token=" + token + "&id=${resourceId}"
                }
                9 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/testpaper/report/report?token=" + token + "&id=${resourceId}"
                }
                10 ->{
                    baseMenuView.visibility = View.VISIBLE
                    menuImg.setImageResource(R.drawable.note_book_red)
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/train/list/list?token=" + "${token}"
                }
                11 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/act/rank?token=" + token + "&id=${resourceId}"
                    baseMenuView.visibility = View.VISIBLE
                    menuImg.setImageResource(R.drawable.share_green)
                }
                12 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/task/psychic/psychic?token=" + token + "&id=${resourceId}"
                }
                13 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/point/addr/list/list?token=" + token
                }
                14 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/plan/course/course?token=" + token + "&id=${resourceId}&type=2"
                }
                15 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/plan/staties/staties?token=" + token + "&id=${resourceId}"
                }
                16 ->{
                    url = RetrofitHttp.getBaseUrl() + "expert.html?token=" + "${token}" + "&id=${resourceId}"

                    if (!TextUtils.isEmpty(titleStr) && type == 16) {
                        titleTv.text = titleStr
                        baseMenuView.visibility = View.VISIBLE
                        menuImg.setImageResource(R.drawable.edit_green)
                    }
                }
                17 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/point/home/home?token=" + "${token}"
                }
                18 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/train/record/record?token=" + "${token}"
                }
                19 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/expert/evaluate/evaluate?token=" + token + "&id=${resourceId}&orderId=${orderId}"
                }
                20 ->{
                    url = RetrofitHttp.getWebUrl().toString() + "AIVISIONH5/#/pages/act/details/details?token=" + "${token}" + "&id=${resourceId}"
                }
                // Shows a text button labelled done instead of the icon menu; tapping it only
                // closes the screen.
                21 ->{
                    menuTv.visibility = View.VISIBLE
                    menuTv.text = getString(R.string.done)

                    menuTv.setOnClickListener {
                        finish()
                    }
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/addr/addr?token=" + token + "&type=2"
                }
                22 -> {
                    // The invite page takes the class ids from the intent, and its menu tap shares
                    // an invite link built from the intent's school, grade and class names.
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/invite/invite?" + "schoolId=${schoolId}" + "&&gradeId=${gradeId}" + "&&classId=${classId}" + "&&token=${token}"
                    baseMenuView.visibility = View.VISIBLE
                    menuImg.setImageResource(R.drawable.share_green)
                }
                23 ->{
                    url = RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/testpaper/preview/preview?id=" + resourceId + "&&token=${token}"
                }
                24 ->{
                    url = RetrofitHttp.getWebUrl() +"/api/task.html?id=" + resourceId + "&&token=${token}"
                }
            }

        }
        // Forwards fullscreen video requests to showCustomView and their end to hideCustomView.
        // The non-null assertions rely on the WebView passing both arguments.
        web_view.webChromeClient = object : WebChromeClient() {
            //播放网络视频时全屏会被调用的方法
            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                super.onShowCustomView(view, callback)
                showCustomView(view!!, callback!!)
            }

            //视频播放退出全屏会被调用的
            override fun onHideCustomView() {
                super.onHideCustomView()
                hideCustomView()
            }
        }
        web_view.webViewClient = object : WebViewClient() {

            // A link not starting with http is parsed as an intent and started in another app,
            // which sets isOutSideApp. If starting fails, a not-installed toast appears, and the
            // link is consumed either way. A link containing http is loaded in this same WebView.
            // A null or empty link falls through to false, leaving it to default handling.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        if (!url!!.startsWith("http") && !url.startsWith("https")) {
                            //解析并跳转外跳转协议
                            isOutSideApp = true
                            try {
                                val uri = Intent.parseUri(url, 1)
                                // Clearing the component makes the system resolve the parsed
                                // intent by its action, data and categories rather than a named
                                // class. NEW_TASK is required because the start comes from link
                                // handling.
                                uri.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                uri.addCategory(Intent.CATEGORY_BROWSABLE)
                                uri.component = null
                                startActivity(uri)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(
                                    this@WebActivity,
                                    "尚未安装此应用！",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            return true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (url?.contains("http") == true || url?.contains("https") == true) {
                    view?.loadUrl(url)
                    return true
                }
                return false
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
            }

            // Acts only while isRunning is true. It posts type 21 carrying the finished URL, the
            // type that refreshData stores into url, then updates the title and dismisses the
            // loading dialog.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (isRunning) {
                    if (url != null) {
                        BusUtils.post(
                            CommonEvent(
                                21,
                                url
                            )
                        )
                    }
                    setTitle(view)
                    RequestDialog.dismiss()
                }
            }

            // Refreshing the title on each resource load lets the bar show the page title before
            // onPageFinished arrives.
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                setTitle(view)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // While running, shows a dialog that cannot be dismissed by back or outside taps;
                // its only button cancels the request. Otherwise the request is cancelled at once,
                // so this handler never proceeds past the error.
                if (isRunning) {
                    RequestDialog.dismiss()
                    val builder = AlertDialog.Builder(this@WebActivity)
                    builder.setCancelable(false)
                    builder.setTitle(getString(R.string.hint))
                    builder.setMessage(getString(R.string.ssl_error))
                    builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                        handler?.cancel()
                        dialog.dismiss()
                    }
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    handler?.cancel()
                }
                // 适配Android 5.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }

        }
        // Only the part before the query string is logged, which keeps the token out of the log.
        LogUtils.i(TAG, "------- url =   " + url.substringBefore("?"))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            web_view.settings.javaScriptEnabled = true
            // Page scripts reach the JsInteration methods under the name android, for example
            // android.enter(id). Methods marked @JavascriptInterface run on a WebView background
            // thread, not the UI thread.
            web_view.addJavascriptInterface(JsInteration(), "android")
        }
        web_view.loadUrl(url)

    }



    /**
     * Passing FLAG_FULLSCREEN as the mask changes only that flag: false sets it and hides the
     * status bar, and true clears it.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    //显示视频全屏
    private fun showCustomView(
        view: View,
        callback: WebChromeClient.CustomViewCallback
    ) {
        // if a view already exists then immediately terminate the new one
        // 设置当前View全屏,就是把设置背景和旋转屏幕
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // A view is refused and reported hidden at once if one is already shown or if it already
        // has a parent, which addView would reject. The orientation above is set even in that
        // case.
        if (customView != null || view.parent != null) {
            callback.onCustomViewHidden()
            return
        }
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        // Attaching to the decor lays the video over the whole window, title bar included; the
        // cast assumes the decor is a FrameLayout.
        val decor = window.decorView as FrameLayout
        decor.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback
    }

    // 退出全屏
    private fun hideCustomView() {
        // 设置当前View退为原始界面,并恢复竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Nothing is attached, so only the portrait orientation set above takes effect.
        if (customView == null) {
            return
        }
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        decor.removeView(customView)
        customView = null
        // The callback is notified after removal so the page's player leaves fullscreen; the
        // stored callback is not cleared here.
        customViewCallback?.onCustomViewHidden()
        web_view.visibility = View.VISIBLE
    }

    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null



    override fun initListener() {
        backView.setOnClickListener {
            webGoBack()
        }

        baseMenuView.setOnClickListener {
            when {
                // Shares the current url with its token removed as plain text through the system
                // chooser.
                type == 1 || type == 2 || type == 11 -> shareWeb(stripToken(url))
                // Type 10's menu opens a new instance of this screen as type 18, the training
                // record route.
                type == 10 -> start(this, type = 18)
                // Posts event 37 with no payload; the edit itself is left to whichever bus
                // subscriber handles it.
                type == 16 -> BusUtils.post(CommonEvent(37, null))
                type == 22 -> {
                    // Without a saved nickname the tap does nothing. The third argument pairs the
                    // nickname with a fresh WeChatUtils.getUUID value.
                    val nickName = SpUtils.getStringSp("sp_nickname") ?: return@setOnClickListener
                    shareWeb(
                        nickName,
                        schoolName + " " + gradeName + " " + className,
                        nickName + WeChatUtils.getUUID()
                    )
                }
            }
        }
    }

    /**
     * Shares the text it is given, which shadows the url field, rather than reading the field
     * itself.
     */
    private fun shareWeb(url: String) {
        Share2.Builder(this)
            .setContentType("text/plain")
            .setTextContent(url)
            .build().shareBySystem()
    }

    /**
     * The title is the nickname followed by the class-invitation text, the description is the
     * names joined by spaces, and the link is the url field without its token.
     */
    private fun shareWeb(nickName: String, content: String, onlysign: String) {
        WeChatUtils(this)
            .shareUrl(true, onlysign, content, "${nickName}老师邀请你加入班级", R.drawable.app_icon_two, stripToken(url))
    }

    /**
     * Removes every token=value pair together with any & before it, then repairs the separators.
     * For example, p?id=5&token=abc becomes p?id=5, p?token=abc&id=5 becomes p?&id=5 and then
     * p?id=5, and p?token=abc ends as p. A value stops at the next & or #.
     */
    private fun stripToken(link: String): String {
        return link.replace(Regex("&*\\btoken=[^&#]*"), "")
            .replace("?&", "?")
            .trimEnd('?', '&')
    }

    /**
     * Only screens opened without webKey and title use the page's own title, so fixed titles set
     * in initView stay; a missing page title shows empty text.
     */
    private fun setTitle(view: WebView?) {
        if (TextUtils.isEmpty(webKeyStr) && TextUtils.isEmpty(titleStr)) {
            titleTv.text = view?.title?.let { it } ?: ""
        }
    }

    /**
     * Each method is callable from page script and only posts its argument on the bus: enter as
     * type 14, edit as type 15 and finishLocation as type 20. Being a nested class, it holds no
     * reference to the activity.
     */
    class JsInteration {
        @JavascriptInterface
        fun enter(id: String) {
            Log.d(TAG, "h5调安卓原生录入数据$id")
            BusUtils.post(CommonEvent(14, id))
        }
        @JavascriptInterface
        fun edit(id: String) {
            Log.d(TAG, "h5调安卓原生编辑数据$id")
            BusUtils.post(CommonEvent(15, id))
        }
        @JavascriptInterface
        fun finishLocation(addr: String) {
            Log.d(TAG, "h5调安卓原生获取地址$addr")
            BusUtils.post(CommonEvent(20, addr))
        }
    }

    /**
     * Goes back in WebView history only while there is history, no link has gone to another app,
     * and url does not contain weixin. Otherwise it finishes the activity. Both the back arrow and
     * the system back key come here.
     */
    private fun webGoBack() {
        if (web_view.canGoBack() && !isOutSideApp && !url.contains("weixin")) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        webGoBack()
    }

    /**
     * Reloads the page each time the screen returns to the foreground, except for type 1 or after
     * a link went to another app. web_view.onResume then resumes the WebView paused in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (!isOutSideApp && type != 1) {
            web_view.reload()
        }
        web_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        web_view.onPause()
    }

    /**
     * Only type 21 is used, and its payload is cast to String, matching what onPageFinished posts.
     * The new url affects later sharing and back handling, not the page already shown.
     */
    @Subscribe
    fun refreshData(event: CommonEvent){
        if (event.type == 21) {
            url = event.`object` as String
        }
    }
    companion object {
        private const val TAG = "WebActivity"

        /**
         * Writes every extra that init reads, so a screen started this way finds all of them.
         * webKey, title and url may still arrive as null if a caller passes null.
         */
        fun start(context: Context, webKey: String? = "", title: String? = "", type: Int = 0, id: String = "", dataType: Int = 0, url: String? = "", orderId: String = "", schoolId: Int = 0, gradeId: Int = 0, classId: Int = 0, schoolName: String = "", gradeName: String = "", className: String = "") {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("webKey", webKey)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            intent.putExtra("id", id)
            intent.putExtra("dataType", dataType)
            intent.putExtra("url", url)
            intent.putExtra("orderId", orderId)
            intent.putExtra("schoolId", schoolId)
            intent.putExtra("schoolName", schoolName)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("gradeName", gradeName)
            intent.putExtra("classId", classId)
            intent.putExtra("className", className)
            context.startActivity(intent)
        }
    }
}
