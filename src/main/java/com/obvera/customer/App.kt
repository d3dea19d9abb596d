/*
 * Runs process-wide setup when the app starts: stores the application context, initialises shared
 * helpers, and restores the saved token and timestamp into HttpBean. It also routes Glide loads
 * through OkHttp, registers push and WeChat pay, adds notification channels, and configures the
 * chat SDK. SpUtils.init must run before the token and timestamp are read from it.
 */
package com.obvera.customer

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import com.obvera.commonui.adapter.ChatDialogNewAdapterDelegate
import com.obvera.commonui.utils.MyUserProvider
import com.obvera.commonutils.network.HttpBean
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.push.PushUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.EaseIM
import com.hyphenate.easeui.delegate.EaseExpressionAdapterDelegate
import com.hyphenate.easeui.delegate.EaseFileAdapterDelegate
import com.hyphenate.easeui.delegate.EaseImageAdapterDelegate
import com.hyphenate.easeui.delegate.EaseLocationAdapterDelegate
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate
import com.hyphenate.easeui.delegate.EaseVideoAdapterDelegate
import com.hyphenate.easeui.delegate.EaseVoiceAdapterDelegate
import com.hyphenate.easeui.manager.EaseMessageTypeSetManager
import com.hyphenate.easeui.provider.EaseUserProfileProvider
import java.io.InputStream

/**
 * Application Class
 */

class App : Application() {

    companion object {
        /**
         * This is assigned first in onCreate, and reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        Kit.init(this)
        SpUtils.init(this)
        // HttpBean holds the stored token and timestamp from launch, and an empty token string is
        // passed through as is.
        HttpBean.setToken(SpUtils.getStringSp("sp_token"))
        HttpBean.setTimestamp(SpUtils.getLongNotSp("encrypt_timestamp"))
        initGlideHttps()

        PushUtils.registerPush(this)
        // register wx
        WXPayUtil.registerApp(this, "YOUR_WECHAT_APP_ID")
        // NotificationChannel exists only from API 26, so older versions skip creating channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same string serves as both the channel id and its user-visible name.
            createNotificationChannel("use", "use", NotificationManager.IMPORTANCE_DEFAULT)
            createNotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT)
        }
        val options = EMOptions()
        // don't accept friend invitations automatically
        options.acceptInvitationAlways = false

        // transfer message attachments automatically
        options.autoTransferMessageAttachments = true

        // download thumbnails automatically
        options.autoDownloadThumbnail = true

        // The chat client, profile provider and message view types are set up only when EaseIM
        // init returns true.
        if (EaseIM.getInstance().init(context, options)) {
            EMClient.getInstance().init(applicationContext, options)
            EMClient.getInstance().setDebugMode(false)
            EaseIM.getInstance().setUserProvider(MyUserProvider.getInstance() as EaseUserProfileProvider)

            // This registers one adapter delegate per listed message kind, with
            // EaseTextAdapterDelegate set as the default type.
            EaseMessageTypeSetManager.getInstance()
                .addMessageType(EaseExpressionAdapterDelegate::class.java)
                .addMessageType(EaseFileAdapterDelegate::class.java)
                .addMessageType(EaseImageAdapterDelegate::class.java)
                .addMessageType(EaseLocationAdapterDelegate::class.java)
                .addMessageType(EaseVideoAdapterDelegate::class.java)
                .addMessageType(EaseVoiceAdapterDelegate::class.java)
                .addMessageType(ChatDialogNewAdapterDelegate::class.java)
                .setDefaultMessageType(EaseTextAdapterDelegate::class.java)
        }

    }

    private fun createNotificationChannel(id: String, channel: String, importance: Int) {
        val notificationChannel = NotificationChannel(id, channel, importance)
        // The cast allows null, but the !! below throws if no manager is returned.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager!!.createNotificationChannel(notificationChannel)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must install here, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this)
    }

    private fun initGlideHttps() {
        try {
            // This replaces the GlideUrl-to-InputStream loader so images are fetched with the
            // OkHttp client from getSSLOkHttpClient. If this throws, the stack trace is printed
            // and Glide's default loader stays.
            Glide.get(this).registry.replace(
                GlideUrl::class.java, InputStream::class.java,
                OkHttpUrlLoader.Factory(PublicUtils.getSSLOkHttpClient())
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
