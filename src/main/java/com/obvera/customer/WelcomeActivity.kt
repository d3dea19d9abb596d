/*
 * Shows the splash screen with the current year in the footer, then after 2000 ms sends the user
 * to the guide pages, the advert screen, the login screen or the home. On a first run (no is_first
 * value) the guide pages open and this screen stays; otherwise stored advert data takes priority
 * over login state, and a stored token skips login. Delayed starts go through one Handler, cleared
 * in onDestroy, and CommonEvent posts can close this screen or open identity selection.
 */
package com.obvera.customer

import android.os.Handler
import android.text.TextUtils
import android.widget.TextView
import com.obvera.commonui.login.GuidePagesActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

class WelcomeActivity : BaseActivity() {

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity.
     */
    private val handler = Handler()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_welcome
    }

    override fun initView() {
        overridePendingTransition(R.anim.activity_start, 0)
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        PublicUtils.setStatusBarView(this, findViewById(R.id.welcome_status_bar))
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        findViewById<TextView>(R.id.tv_about_company).text =
            String.format(
                getString(R.string.about_company_info),
                year.toString()
            )
        showAgreement()
    }

    private fun showAgreement() {
        // An empty is_first means a first run: the guide opens after 2 s, but this screen is not
        // finished.
        if (TextUtils.isEmpty(SpUtils.getStringNotSp("is_first"))) {
            handler.postDelayed({ GuidePagesActivity.start(this, 1) }, 2000)
        } else {
            navigation()
        }
    }

    private fun navigation() {
        val token = SpUtils.getStringSp("sp_token")
        // Stored adverts win over login state: AdvertiseActivity opens even when no token is
        // stored.
        if (!TextUtils.isEmpty(SpUtils.getStringNotSp("sp_advertise_data"))) {
            handler.postDelayed({
                AdvertiseActivity.start(this@WelcomeActivity)
                finish()
                overridePendingTransition(0, R.anim.activity_end)
            }, 2000)
        } else {
            if (TextUtils.isEmpty(token)) {
                // 没有登录跳转到登录页面
                handler.postDelayed({
                    LoginActivity.start(this)
                    finish()
                }, 2000)

            } else {
                // 跳过广告页
                handler.postDelayed({
                    MainActivity.start(this)
                    finish()
                }, 2000)
            }
        }
    }


    @Subscribe
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
            //跳转至身份选择页
            CommonEvent.SKIP_LOGIN_SELECT -> {
                LoginSelectActivity.start(this)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Removing every pending callback stops a delayed start from firing after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "WelcomeActivity"
    }
}
