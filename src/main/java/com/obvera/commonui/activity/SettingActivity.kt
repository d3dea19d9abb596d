/*
 * Shows the settings screen with the wallet balance, links to profile, wallet and address pages,
 * logout, and a switch that mirrors whether the app's notifications are enabled. initData requests
 * the balance through PersonalViewModel and reads the notification state. It runs again in every
 * onResume, so the switch is refreshed after the user returns from the system notification page.
 * The balance arrives asynchronously through getUserAmountResult, which initSubscribe observes.
 * Tapping the notification row opens the app's notification page on API 26 and above, and
 * otherwise falls back to the app details page and then to general system settings.
 */
package com.obvera.commonui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.AccountManagement
import com.obvera.commonui.personal.MyProfileActivity
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    companion object {
        private const val TAG = "SettingActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    // The ViewModel is created on first access, scoped to this activity and built by
    // ViewModelFactory(this).
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }


    override fun setLayoutViewId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.setting)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
    }

    override fun initData() {
        personalViewModel.getUserAmount()
        // The switch only reflects the system state here, so it follows whatever the user changed
        // in system settings.
        notice_sw.isChecked = isNotificationEnabled(this)
    }

    override fun initListener() {
        ll_wallet.setOnClickListener {
            WalletActivity.start(this)
        }
        my_profile_layout.setOnClickListener {
            MyProfileActivity.start(this, 2)
        }

        logout_tv.setOnClickListener {
            AccountManagement.logOutDialog(this)
        }

        address_layout.setOnClickListener {
            WebActivity.start(this, type = 13)
        }

        notice_layout.setOnClickListener {
            // API 26 is Android 8.0. The APP_PACKAGE extra makes the system open this app's
            // notification page.
            if (Build.VERSION.SDK_INT >= 26) {
                val intent = Intent()
                // 这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                startActivity(intent)
            } else {
                toPermissionSetting(this)
            }
        }

    }


    /**
     * 判断通知是否开启
     */
    fun isNotificationEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context.applicationContext)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    fun toPermissionSetting(activity: Activity) {
        // LOLLIPOP_MR1 is API 22 (Android 5.1). At or below it, only the general settings screen
        // is opened.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toSystemConfig(activity)
        } else {
            //大于5.1，跳转到应用设置界面
            try {
                // If the app details screen can't be started, the exception is caught and general
                // settings are tried instead.
                toApplicationInfo(activity)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                toSystemConfig(activity) //再找不到，进入到设置页
            }

        }
    }

    /**
     * 跳转到应用设置界面
     */
    fun toApplicationInfo(activity: Activity) {
        val localIntent = Intent()
        // NEW_TASK lets the settings screen start in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // Builds a "package:<packageName>" URI, which selects this app on the details screen.
        localIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(localIntent)
    }


    /**
     * 跳转到系统设置界面
     */
    fun toSystemConfig(activity: Activity) {
        // A failure here is only printed, so the tap can end with no screen opened.
        try {
            val intent = Intent(Settings.ACTION_SETTINGS)
            activity.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    override fun initSubscribe() {
        //获取钱包余额返回结果
        personalViewModel.getUserAmountResult.observe(this) {
            // A null result is ignored, and only the success value updates the UI.
            it?.let { result ->
                val error = result.error
                val data = result.success

                if (data != null) {
                    try {
                        // The text uses Double's toString form, so a value of 12.50 displays as
                        // 12.5. A conversion failure is caught and leaves the earlier text.
                        money_tv.text=data.toDouble().toString()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-requests the balance and re-reads the notification state each time the screen returns
        // to the foreground.
        initData()
    }

}
