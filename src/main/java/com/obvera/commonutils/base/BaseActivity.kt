/*
 * Base screen for the app's activities: it applies the stored UI language, inflates the subclass
 * layout into the shared activity_base shell with its title bar, and runs the subclass hooks in a
 * fixed order. While alive, each instance is held in ActivityCollector and subscribed to the event
 * bus. From the bus it reacts to language switches, remote-login pushes and keep-screen-on
 * changes. isRunning follows onStart and onStop and gates the remote-login dialog.
 */
package com.obvera.commonutils.base

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.R
import com.obvera.commonutils.dialog.OpenSettingDialog
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.PushBean
import com.obvera.commonutils.utils.ActivityCollector
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.luck.lib.camerax.permissions.SimpleXPermissionUtil
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        const val TAG = "BaseActivity"
    }

    //标题布局View
    lateinit var baseTitleView: LinearLayout

    //返回按钮布局View
    lateinit var backView: LinearLayout

    //菜单按钮布局View
    lateinit var baseMenuView: LinearLayout

    //返回按钮图片
    lateinit var backImg: ImageView

    //标题
    lateinit var titleTv: TextView

    //右菜单
    lateinit var menuTv: TextView

    //右菜单图片
    lateinit var menuImg: ImageView

    //Logo图标
    lateinit var homeImg: ImageView

    //页面是否在运行
    var isRunning: Boolean = false
        /**
         * Writable only here; it is true between onStart and onStop.
         */
        private set

    protected abstract fun setLayoutViewId(): Int

    private var remoteLoginDialog: PromptDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i(TAG, "onCreate: ${javaClass.simpleName}")
        // Order matters here. The stored language is applied first, so layouts and the hooks'
        // strings resolve in it. init() runs before any view exists, and setContentView must
        // precede loadLayoutView because that looks up base_content_view. The bus registers only
        // after the hooks have run, so no event reaches a half-built screen.
        ActivityCollector.addActivity(this)
        changeAppLanguage()
        init()
        setContentView(R.layout.activity_base)
        loadLayoutView(setLayoutViewId(), savedInstanceState)
        BusUtils.register(this)
        screenOn()
    }

    @SuppressLint("InflateParams")
    private fun loadLayoutView(layoutId: Int, savedInstanceState: Bundle?) {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so the root's own layout params are discarded and replaced
        // by the MATCH_PARENT params below.
        val view = inflater.inflate(layoutId, null)
        findViewById<LinearLayout>(R.id.base_content_view).addView(
            view,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        val statusBarView = findViewById<View>(R.id.base_status_bar_view)
        PublicUtils.setStatusBarView(this, statusBarView)
        // These lateinit views are assigned only here, so touching them from init(), which runs
        // before setContentView, throws UninitializedPropertyAccessException.
        baseTitleView = findViewById(R.id.base_title_view)
        backView = findViewById(R.id.base_back_layout)
        baseMenuView = findViewById(R.id.base_menu_layout)
        titleTv = findViewById(R.id.base_title_text)
        backImg = findViewById(R.id.base_back_img)
        menuImg = findViewById(R.id.base_menu_img)
        homeImg = findViewById(R.id.home_logo_img)
        menuTv = findViewById(R.id.base_right_title)

        // This is the default back behaviour; subclasses can replace the listener later, for
        // example in initListener.
        backView.setOnClickListener {
            finish()
        }
        // Hooks run only after all shell views are bound. Here the no-argument initView runs
        // before initView(savedInstanceState), the reverse of BaseFragment.
        initView()
        initView(savedInstanceState)
        initData()
        initListener()
        initSubscribe()
    }

    protected open fun init() {}

    protected open fun initView(savedInstanceState: Bundle?) {}

    protected open fun initView() {}

    protected open fun initData() {}

    protected open fun initListener() {}

    protected open fun initSubscribe() {}

    /**
     * 利用Kotlin中的内联函数获取 mViewModel
     */
    inline fun <reified T : ViewModel> getViewModel(factory: ViewModelProvider.Factory): T {
        val modelProvider = ViewModelProvider(this, factory)
        return modelProvider.get(T::class.java)
    }


    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the addActivity and register calls in onCreate, so a destroyed activity
        // receives no further events.
        ActivityCollector.removeActivity(this)
        BusUtils.unregister(this)
    }

    @Subscribe
    fun switchLanguage(event: CommonEvent) {
        when (event.type) {
            CommonEvent.SWITCH_LANGUAGE -> {
                changeAppLanguage()
                // Every live BaseActivity is subscribed, so all of them recreate. recreate re-runs
                // onCreate, whose changeAppLanguage call rebuilds each screen in the new language.
                recreate()
            }
            CommonEvent.PUSH_CONTENT -> {
                // PUSH_CONTENT events must carry a PushBean as their object for this cast to
                // succeed.
                val pushBean = event.`object` as PushBean
                val loginInfo = SpUtils.getStringSp("sp_token")
                // The push is ignored when it has no type or when no sp_token value is stored.
                if (!TextUtils.isEmpty(pushBean.type) && !TextUtils.isEmpty(loginInfo)) {
                    when (pushBean.type) {
                        "1" -> {//被远程登录
                            // Only started activities show the dialog, so stopped activities
                            // further down the stack stay silent.
                            if (!isRunning) {
                                return
                            }
                            showRemoteLoginDialog()
                        }
                    }
                }
            }
            CommonEvent.SCREEN_ON -> {
                screenOn()
            }
        }
    }

    /**
     * 被远程登录
     */
    private fun showRemoteLoginDialog() {
        // The dialog is created once and reused. On reuse, title and content are reapplied so they
        // follow the current language, and a dialog already on screen is left alone, so repeated
        // pushes don't stack.
        if (remoteLoginDialog == null) {
            remoteLoginDialog = PromptDialog(this)
            remoteLoginDialog?.isShowCancel(false)
            remoteLoginDialog?.setTitle(getString(R.string.remote_login_title))
            remoteLoginDialog?.setContent(getString(R.string.remote_login_content))
            remoteLoginDialog?.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                // Cancel is hidden, so confirming is the way out; it posts LOG_OUT on the bus for
                // its subscribers.
                override fun onConfirm() {
                    //退出登录
                    BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))
                }

                override fun onCancel() {

                }

            })
            remoteLoginDialog?.show()
        } else if (!remoteLoginDialog!!.isShowing) {
            remoteLoginDialog?.isShowCancel(false)
            remoteLoginDialog?.setTitle(getString(R.string.remote_login_title))
            remoteLoginDialog?.setContent(getString(R.string.remote_login_content))
            remoteLoginDialog?.show()
        }
    }

    private fun screenOn() {
        // Reads is_always_on on each call. SCREEN_ON events re-run this, so a changed setting
        // reaches open screens without recreating them.
        if (SpUtils.getBooleanNotSp("is_always_on")){
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun changeAppLanguage() {
        val language: String = PublicUtils.getCurrentLanguage()
        val myLocale = Locale(language)
        val res: Resources = resources
        val displayMetrics: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.setLocale(myLocale)
        // Mutates this activity's Resources configuration in place. Views already inflated keep
        // their old text until the screen is recreated.
        res.updateConfiguration(conf, displayMetrics)
    }

    /**
     * 申请权限弹窗提示
     */
    fun openSettingDialog() {
        // A new dialog is built on each call. Confirming opens the app's system settings page, and
        // closing does nothing.
        val openSettingDialog = OpenSettingDialog(this)
        openSettingDialog.setOnConfirmListener(object : OpenSettingDialog.OnConfirmListener {
            override fun onConfirm() {
                openSetting()
            }

            override fun onClose() {

            }
        })
        openSettingDialog.show()
    }

    fun openSetting() {
        SimpleXPermissionUtil.goIntentSetting(this, 1102)
    }
}
