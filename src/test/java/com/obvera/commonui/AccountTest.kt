/*
 * Runs account screens against the server of the TestHost.Backend rule, which is set up with an
 * account's phone and password. Each test opens a screen with TestHost.open, fills in and clicks
 * its views, and waits with TestHost.idleUntil until a named condition holds. It then checks both
 * the screen and the rows in server.store(). catcher is registered on BusUtils before each test
 * and unregistered after it, so types() holds only the events that test posted.
 */
package com.obvera.commonui

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.obvera.commonui.activity.SettingActivity
import com.obvera.commonui.data.LoginRepository
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonui.personal.AboutActivity
import com.obvera.commonui.personal.DelAccountActivity
import com.obvera.commonui.personal.ModifyPasswordActivity
import com.obvera.commonui.personal.MyProfileActivity
import com.obvera.commonutils.dialog.ModifyDialog
import com.obvera.commonutils.dialog.VersionUpgradeDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.DownloadService
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    /**
     * A getter, so each use reads the rule's server at that moment instead of once when the test
     * object is built.
     */
    private val server get() = backend.server
    private val catcher = EventCatcher()

    @Before
    fun setUp() {
        BusUtils.register(catcher)
    }

    @After
    fun tearDown() {
        BusUtils.unregister(catcher)
    }

    /**
     * Looks the account up again on each call, so it shows what the server stored after the
     * screens acted.
     */
    private fun parent() = server.store().first("users") { it.get("phone").asString == "13800000002" }

    @Test
    fun settingsShowTheBalanceAndTheProfileTakesANewName() {
        val settings = TestHost.open(SettingActivity::class.java) { SettingActivity.start(it) }
        // The balance reaches the screen from the server, so the test waits for it instead of
        // reading it at once.
        TestHost.idleUntil("the balance") { settings.findViewById<TextView>(R.id.money_tv).text.toString() == "100.0" }

        settings.findViewById<LinearLayout>(R.id.my_profile_layout).performClick()
        // The click only records an intent; building MyProfileActivity from that intent opens the
        // page the app asked for.
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val name = profile.findViewById<TextView>(R.id.name_tv)
        TestHost.idleUntil("the profile") { name.text.toString() == "Wang Fang" }
        assertEquals("13800000002", profile.findViewById<TextView>(R.id.phone_tv).text.toString())

        profile.findViewById<LinearLayout>(R.id.name_layout).performClick()
        // The name row opens a ModifyDialog. Confirming it sends the new name, which the test then
        // expects both on screen and in the users row.
        val dialog = ShadowDialog.getLatestDialog() as ModifyDialog
        dialog.findViewById<EditText>(R.id.content_et).setText("Wang Mei")
        dialog.findViewById<Button>(R.id.confirm_btn).performClick()
        TestHost.idleUntil("the new name") { name.text.toString() == "Wang Mei" }
        assertEquals("Wang Mei", parent().get("name").asString)
    }

    @Test
    fun aChangedPasswordSignsInAndLogsOut() {
        val screen = TestHost.open(ModifyPasswordActivity::class.java) { ModifyPasswordActivity.start(it) }
        screen.findViewById<EditText>(R.id.old_password_et).setText("parent123")
        screen.findViewById<EditText>(R.id.new_password_et).setText("secret456")
        screen.findViewById<EditText>(R.id.again_new_password_et).setText("secret456")
        screen.findViewById<Button>(R.id.btn_confirm).performClick()
        // The success dialog marks the accepted change; its button then posts exactly one event,
        // LOG_OUT.
        TestHost.idleUntil("the change") { ShadowDialog.getLatestDialog() is RegisterSuccessDialog }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.log_in_now_btn).performClick()
        assertEquals(listOf(CommonEvent.LOG_OUT), catcher.types())

        var signedIn: LoginBean? = null
        // Signing in through LoginRepository with the new password shows the server stored it; the
        // wait ends once onSuccess delivers a LoginBean.
        LoginRepository(RuntimeEnvironment.getApplication()).login("13800000002", "secret456", "86",
            object : OnResultListener<LoginBean> { override fun onSuccess(result: LoginBean) { signedIn = result } })
        TestHost.idleUntil("sign-in with the new password") { signedIn != null }
    }

    @Test
    fun deletingTheAccountFilesARequest() {
        val screen = TestHost.open(DelAccountActivity::class.java) { it.startActivity(android.content.Intent(it, DelAccountActivity::class.java)) }
        val next = screen.findViewById<Button>(R.id.btn_next)
        // The next button stays disabled until the check box is ticked.
        assertTrue(!next.isEnabled)
        screen.findViewById<ImageView>(R.id.check_btn).performClick()
        next.performClick()
        TestHost.idleUntil("the request") { ShadowDialog.getLatestDialog() is SuccessDialog }
        // Exactly one cancellations row must point at the account's id.
        assertEquals(1, server.store().where("cancellations") { it.get("loginId").asLong == parent().get("id").asLong }.size)
    }

    @Test
    fun aNewerVersionIsOfferedForDownload() {
        // A version row with versionCode 2 and a relative url is stored before the about page
        // checks for updates.
        server.store().insert("versions", JsonObject().apply {
            addProperty("appId", 1); addProperty("appName", "Obvera"); addProperty("packageName", "com.obvera.customer")
            addProperty("versionCode", 2); addProperty("versionName", "1.1.0"); addProperty("content", "Faster sign-in.")
            addProperty("url", "download/customer-2.apk"); addProperty("required", 0); addProperty("date", 1735689600)
        })
        val about = TestHost.open(AboutActivity::class.java) { AboutActivity.start(it) }
        about.findViewById<Button>(R.id.check_for_updates_btn).performClick()
        TestHost.idleUntil("the version") { ShadowDialog.getLatestDialog() is VersionUpgradeDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Faster sign-in.", dialog.findViewById<TextView>(R.id.content_tv).text.toString())
        dialog.findViewById<TextView>(R.id.confirm_btn).performClick()
        val download = shadowOf(about).nextStartedService
        assertEquals(DownloadService::class.java.name, download.component!!.className)
        // The download service receives the server's base URL joined with the row's relative path.
        assertEquals(server.baseUrl() + "download/customer-2.apk", download.getStringExtra("apkUrl"))
    }
}
