/*
 * Starts the app through StartApp as the seeded parent and checks what its home does. It covers
 * the upgrade offer, caching start-up ads that a second start then shows, consuming a sticky push
 * event left by a clicked notification, and logging out from settings. Each test gets its own
 * backend from the TestHost.Backend rule. setUp marks the first run as done and signs in, so the
 * launcher leads straight to MainActivity. The tests seed and read server.store() directly and
 * poll with TestHost.idleUntil until asynchronous work has landed.
 */
package com.obvera.customer

import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hyphenate.chat.EMClient
import com.obvera.commonui.TestHost
import com.obvera.commonui.activity.SettingActivity
import com.obvera.commonui.network.bean.AdvertiseResult
import com.obvera.commonutils.dialog.VersionUpgradeDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.DownloadService
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.home.common.ContentDetailActivity
import com.tencent.android.tpush.XGPushBaseReceiver
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The parent's home as the app opens it: version check, ads, a clicked notification, logout. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val backend = TestHost.Backend()
    /**
     * A getter rather than a stored value, so it always reads the server of the rule instance
     * running the current test.
     */
    private val server get() = backend.server

    @Before
    fun setUp() {
        // Same step StartApp takes for every case but "first": it skips the first-run flow so the
        // launcher can lead to the home.
        SpUtils.putNotSp("is_first", "1")
        // The parent entry of StartApp.ACCOUNTS, so the home shows ParentFragment.
        TestHost.signIn("13800000002", "parent123")
    }

    /**
     * next() idles the main looper for 6 s so the splash timer fires, then builds the activity it
     * started; !! fails the test if the launcher opened nothing.
     */
    private fun home() = StartApp.next(StartApp.launch())!!

    @Test
    fun theHomeOffersANewerVersionAndCachesTheAdTheNextStartShows() {
        // A version row the home's version check reads; its url is relative, and the test expects
        // the app to join it to server.baseUrl().
        server.store().insert("versions", JsonObject().apply {
            addProperty("appId", 1); addProperty("appName", "Obvera"); addProperty("packageName", "com.obvera.customer")
            addProperty("versionCode", 2); addProperty("versionName", "1.1.0"); addProperty("content", "Faster sign-in.")
            addProperty("url", "download/customer-2.apk"); addProperty("required", 1); addProperty("date", 1735689600)
        })
        val main = home()
        assertEquals("MainActivity with ParentFragment", StartApp.describe(main))
        TestHost.idleUntil("the version") { ShadowDialog.getLatestDialog() is VersionUpgradeDialog }
        // Confirming starts DownloadService rather than an activity, so the intent is taken from
        // nextStartedService.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_btn).performClick()
        val download = shadowOf(main).nextStartedService
        assertEquals(DownloadService::class.java.name, download.component!!.className)
        assertEquals(server.baseUrl() + "download/customer-2.apk", download.getStringExtra("apkUrl"))

        // the home keeps the start-up ads (type 2) for the next start
        TestHost.idleUntil("the ads") { !SpUtils.getStringNotSp("sp_advertise_data").isNullOrEmpty() }
        // Parses the stored preference again on every call, so the check before the second start
        // and the check after it each see the cache as it is then.
        fun cached() = Gson().fromJson(SpUtils.getStringNotSp("sp_advertise_data"), AdvertiseResult::class.java).list
        // After the first home only the ad with id "2" is cached, still marked unseen.
        assertEquals(listOf("2" to false), cached().map { it.id to it.isShown })
        // A second cold start from the launcher; with an unseen ad cached, AdvertiseActivity sits
        // between the welcome screen and the home.
        val screens = StartApp.screens().map { StartApp.describe(it) }
        assertEquals(listOf("WelcomeActivity", "AdvertiseActivity", "MainActivity with ParentFragment"), screens)
        // Showing the ad in that second start flipped its isShown flag in the cached list.
        assertTrue(cached().first { it.id == "2" }.isShown)
    }

    @Test
    fun aNotificationClickedBeforeTheAppRunsOpensItsTaskOnTheHome() {
        // the app is not running: no screen of an earlier test listens on the bus
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The broadcast goes to the app's own receiver for ACTION_FEEDBACK, because setPackage
        // limits delivery to this package.
        val app = RuntimeEnvironment.getApplication()
        // the push host hands the click to the app's receiver, then starts the app
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.packageName)
            .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_NOTIFICATION_CLICKED)
            .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, """{"url":"aivistion://task?id=5"}"""))
        // Runs the receiver now, before any screen exists, so the event it posts can only be held
        // as sticky.
        shadowOf(getMainLooper()).idle()
        assertEquals(CommonEvent.PUSH_TO_TASK, EventBus.getDefault().getStickyEvent(CommonEvent::class.java).type)

        // The home created after the click reads the sticky event and starts the task page at
        // once.
        val page = shadowOf(home()).nextStartedActivity
        assertEquals(ContentDetailActivity::class.java.name, page.component!!.className)
        // The id 5 comes from the id=5 in the pushed url.
        assertEquals(listOf(3, 5), listOf(page.getIntExtra("type", 0), page.getIntExtra("id", 0)))
        // taken once: a later home does not open it again
        assertNull(EventBus.getDefault().getStickyEvent(CommonEvent::class.java))
    }

    @Test
    fun loggingOutInTheSettingsClearsTheSessionAndOpensTheLogin() {
        val main = home()
        // Signing in also logged the chat client in as the parent's chat id.
        assertEquals("u2", EMClient.getInstance().currentUser)
        SettingActivity.start(main)
        // SettingActivity.start only records an intent on main; building from that intent gives a
        // live settings screen.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<TextView>(R.id.logout_tv).performClick()
        // The logout tap opens a confirmation dialog, and its log_in_now_btn carries out the
        // logout.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.log_in_now_btn).performClick()

        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing && settings.isFinishing)
        // After logout the token reads back as an empty string and the chat client has no current
        // user.
        assertEquals("", SpUtils.getStringSp("sp_token"))
        assertNull(EMClient.getInstance().currentUser)
    }
}
