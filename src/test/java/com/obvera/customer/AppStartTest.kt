/*
 * Exercises the customer app's start-up under Robolectric, with the TestHost.Backend rule standing
 * up the backend. One test inspects what App.onCreate leaves behind: the "use" and "push"
 * notification channels, a push token, the WeChat API object, and the chat kit's user provider and
 * message delegates. The others go through StartApp. A first run shows the splash for two seconds
 * and then the guide with type 1. A later run without a token ends on LoginActivity, and a stored
 * sign-in lands on MainActivity with the fragment for its identity.
 */
package com.obvera.customer

import android.app.NotificationManager
import android.os.Looper.getMainLooper
import com.obvera.commonui.TestHost
import com.obvera.commonui.adapter.ChatDialogNewAdapterDelegate
import com.obvera.commonui.login.GuidePagesActivity
import com.obvera.commonui.utils.MyUserProvider
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.SpUtils
import com.hyphenate.easeui.EaseIM
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate
import com.hyphenate.easeui.manager.EaseMessageTypeSetManager
import com.tencent.android.tpush.XGPushConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: App.onCreate, then WelcomeActivity's routing. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val backend = TestHost.Backend()
    private val server get() = backend.server

    @Test
    fun appOnCreateSetsUpEveryHost() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates the manifest's application class before the test body, so
        // App.onCreate has already run.
        assertTrue(app is App)
        assertSame(app, App.context)
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("use"))
        assertNotNull(notifications.getNotificationChannel("push"))
        assertNotNull(XGPushConfig.getToken(app))
        assertNotNull(WXPayUtil.iwxapi)
        // the chat kit's set-up is the last step
        assertSame(MyUserProvider.getInstance(), EaseIM.getInstance().userProvider)
        val delegates = EaseMessageTypeSetManager.getInstance().newDelegates()
        assertTrue(delegates.any { it is ChatDialogNewAdapterDelegate })
        // Custom delegates such as ChatDialogNewAdapterDelegate are registered before
        // EaseTextAdapterDelegate, which stays at the end of the list.
        assertTrue(delegates.last() is EaseTextAdapterDelegate)
    }

    @Test
    fun aFirstRunOpensTheGuidePagesAfterTwoSeconds() {
        val welcome = StartApp.launch()
        assertTrue(welcome is WelcomeActivity)
        // 1900 ms is just short of the two-second delay, so nothing has been started yet;
        // StartApp.next then drives the rest of the way.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        val guide = StartApp.next(welcome)
        assertTrue(guide is GuidePagesActivity)
        assertEquals(1, guide!!.intent.getIntExtra("type", 0))
        // the splash waits for the guide's event before it closes
        assertFalse(welcome.isFinishing)
    }

    @Test
    fun withoutATokenTheLoginOpens() {
        // is_first set to "1" marks the first run as done, so routing skips the guide.
        SpUtils.putNotSp("is_first", "1")
        val welcome = StartApp.launch()
        assertTrue(StartApp.next(welcome) is LoginActivity)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun aStoredTokenOpensTheHomeOfTheStoredIdentity() {
        SpUtils.putNotSp("is_first", "1")
        // Each identity signs in over the one before it, so one test checks all three homes.
        for ((identity, home) in listOf("parent" to "ParentFragment", "teacher" to "TeacherFragment", "expert" to "ExpertFragment")) {
            // getValue throws if an identity has no account in ACCOUNTS.
            val (account, password) = StartApp.ACCOUNTS.getValue(identity)
            TestHost.signIn(account, password)
            // the home caches the ads it loads, which would put the ad screen before it
            SpUtils.putNotSp("sp_advertise_data", "")
            val screens = StartApp.screens().map { StartApp.describe(it) }
            assertEquals(listOf("WelcomeActivity", "MainActivity with $home"), screens)
        }
    }
}
