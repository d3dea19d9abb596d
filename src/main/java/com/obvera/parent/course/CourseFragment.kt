/*
 * Shows a course web page in a WebView. initView shows the loading dialog, builds the page address
 * from the web host and the stored token, and sets up the WebView. initData then attaches a
 * WebViewClient and loads that address, so it relies on url having been set by initView. The
 * client keeps navigation inside the WebView, copies the page title into the title view, and
 * closes the loading dialog on page finish or SSL error.
 */
package com.obvera.parent.course

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R

class CourseFragment : BaseFragment() {

    companion object {
        private const val TAG = "CourseFragment"
    }

    /**
     * Stays empty until initView builds it; initData loads whatever value it holds at that moment.
     */
    private var url = ""

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_parent_course
    }

    override fun initView() {
        //顶部状态栏
        PublicUtils.setStatusBarView(activity!!, requireView().findViewById(R.id.course_bar_view))

        //显示加载框
        RequestDialog.show(context)

        PublicUtils.getCurrentLanguage()
        val hostName = RetrofitHttp.getWebUrl()
        val token = SpUtils.getStringSp("sp_token") ?: ""
        // For host H and token T this gives H + "AIVISIONH5/#/pages/course/course?token=" + T. The
        // token sits after '#', so it is part of the URL fragment, which the page script reads and
        // the browser does not send to the server.
        url = hostName + "AIVISIONH5/#/pages/course/course?token=" + token

        val webSettings: WebSettings = requireView().findViewById<WebView>(R.id.course_web_view).settings
        //支持缩放
        webSettings.builtInZoomControls = true
        // Together with the reload in onResume, every return to this screen fetches the page from
        // the network instead of the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //设置是否支持JavaScript
        webSettings.javaScriptEnabled = true
        // 开启 DOM storage API 功能
        webSettings.domStorageEnabled = true
        //不显示缩放控件
        webSettings.displayZoomControls = false

    }

    override fun initData() {
        //加载数据
        requireView().findViewById<WebView>(R.id.course_web_view).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //重定向
                view?.loadUrl(url?: "")
                // The URL is loaded here and true is returned, so links and redirects stay in this
                // WebView instead of opening another app.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                //网页加载完成回调
                super.onPageFinished(view, url)
                // isRunning guards requireView(), which throws once the fragment has lost its
                // view.
                if (isRunning) {
                    requireView().findViewById<TextView>(R.id.course_title_tv).text = view?.title ?: ""
                    //关闭加载框
                    RequestDialog.dismiss()
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // Updates the title while resources load, before onPageFinished runs; the
                // null-safe lookup does nothing once the fragment view is gone.
                this@CourseFragment.view?.findViewById<TextView>(R.id.course_title_tv)?.text = view?.title ?: ""
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                if (isRunning) {
                    //关闭加载框
                    RequestDialog.dismiss()
                    //Https 证书问题，弹窗询问是否继续加载
                    val builder = AlertDialog.Builder(context)
                    // The dialog cannot be cancelled, so the user must press the button, and
                    // handler.cancel() runs every time the dialog is shown.
                    builder.setCancelable(false)
                    builder.setTitle(getString(R.string.hint))
                    builder.setMessage(getString(R.string.ssl_error))
                    val no = getString(R.string.cancel)
                    //证书无效时不加载页面，只能取消
                    builder.setNegativeButton(no) { dialog: DialogInterface, _: Int ->
                        handler?.cancel()
                        dialog.dismiss()
                    }
                    builder.create().show()
                }
            }
        }

        requireView().findViewById<WebView>(R.id.course_web_view).loadUrl(url)
    }

    override fun initListener() {

    }

    override fun initSubscribe() {

    }

    override fun onResume() {
        super.onResume()
        //webView重新加载
        requireView().findViewById<WebView>(R.id.course_web_view).reload()
    }
}
