/*
 * Exercises the parent's profile screen against the TestHost backend. It covers changing the
 * avatar through the gallery picker, changing the sign-in account (phone or e-mail) behind a
 * password check and a code, and refusing third-party binding. setUp opens the profile and waits
 * until it shows the parent's phone, so every test starts from a loaded screen. next builds the
 * activity that the previous screen started, and parent reads user 2 from the store again on each
 * call, so assertions see the backend's latest state.
 */
package com.obvera.commonui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.obvera.commonui.login.ForgotPasswordActivity
import com.obvera.commonui.login.VerificationCodeActivity
import com.obvera.commonui.personal.ModifyAccountActivity
import com.obvera.commonui.personal.ModifyAvatarActivity
import com.obvera.commonui.personal.MyProfileActivity
import com.obvera.commonui.personal.ThirdAuthorizationActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.lastToastText
import com.obvera.commonutils.utils.SpUtils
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
import java.io.File
import java.time.Duration

/** My profile's avatar, phone number or e-mail and third-party sign-ins (parent Wang Fang). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    private val server get() = backend.server
    private lateinit var profile: MyProfileActivity

    @Before
    fun setUp() {
        profile = TestHost.open(MyProfileActivity::class.java) { MyProfileActivity.start(it, 4) }
        TestHost.idleUntil("the profile") { profile.findViewById<TextView>(R.id.phone_tv).text.toString() == "13800000002" }
    }

    private fun parent() = server.store().first("users") { it.get("id").asLong == 2L }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so call this once for each
     * screen that was started.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

    @Test
    fun aPictureFromTheGalleryIsUploadedAsTheNewAvatar() {
        profile.findViewById<LinearLayout>(R.id.avatar_layout).performClick()
        val screen = next(profile, ModifyAvatarActivity::class.java)
        // Granted before the tap, so the camera button has the storage permission when it opens
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // the picker ignores a tap within 600 ms of the device's start
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<ImageView>(R.id.camera_img).performClick()
        // The picker is started for a result, and its intent is kept so the result can be handed
        // back to that same request.
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(188, picker.requestCode)

        // the gallery hands back the picked photo, compressed
        val photo = File(screen.filesDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val picked = LocalMedia().apply { path = photo.path; compressPath = photo.path; mimeType = "image/jpeg"; width = 60; height = 60 }
        // Delivered against the intent the picker was started with, so the avatar screen receives
        // it as that request's result.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        screen.findViewById<Button>(R.id.btn_confirm).performClick()

        // The avatar screen finishes after the upload; the stored headUrl then points at the test
        // server and keeps the .jpg extension.
        TestHost.idleUntil("the new avatar") { screen.isFinishing }
        val headUrl = parent().get("headUrl").asString
        assertTrue(headUrl, headUrl.startsWith(server.baseUrl()) && headUrl.endsWith(".jpg"))
    }

    /** The profile's account change, which first asks for the password. */
    private fun verifyScreen(): ModifyAccountActivity {
        profile.findViewById<LinearLayout>(R.id.modify_phone_layout).performClick()
        return next(profile, ModifyAccountActivity::class.java)
    }

    /** The right password, then the new account and the code sent to it. */
    private fun changeAccount(verify: ModifyAccountActivity, newAccount: String) {
        verify.findViewById<EditText>(R.id.password_et).setText("parent123")
        // Each step waits for the next screen's intent before building it, because the password
        // check and the code are answered by the backend.
        verify.findViewById<Button>(R.id.btn_next_step).performClick()
        TestHost.idleUntil("the check") { shadowOf(verify).peekNextStartedActivity() != null }
        val account = next(verify, ForgotPasswordActivity::class.java)
        account.findViewById<EditText>(R.id.account_et).setText(newAccount)
        account.findViewById<Button>(R.id.btn_next).performClick()
        TestHost.idleUntil("the code") { shadowOf(account).peekNextStartedActivity() != null }
        val code = next(account, VerificationCodeActivity::class.java)
        // The code is read back from the test server for that account, so no real message is
        // needed.
        code.findViewById<EditText>(R.id.verification_code_et).setText(server.lastCode(newAccount))
        code.findViewById<Button>(R.id.btn_next).performClick()
        TestHost.idleUntil("the change") { code.isFinishing }
        // All three screens close when the change succeeds, not only the code screen.
        assertTrue(verify.isFinishing && account.isFinishing)
    }

    @Test
    fun theNumberIsChangedAfterThePasswordAndACodeSentToTheNewNumber() {
        val verify = verifyScreen()
        verify.findViewById<EditText>(R.id.password_et).setText("wrong")
        verify.findViewById<Button>(R.id.btn_next_step).performClick()
        // a wrong password ends the loading dialog and nothing opens
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is RequestDialog)
        TestHost.idleUntil("the refusal") { !loading.isShowing }
        // peek, unlike next, leaves the queue as it is; null means the wrong password started no
        // screen.
        assertNull(shadowOf(verify).peekNextStartedActivity())

        changeAccount(verify, "13900000009")
        assertEquals("13900000009", parent().get("phone").asString)
        // The new number is also saved locally as the account.
        assertEquals("13900000009", SpUtils.getStringNotSp("account"))
    }

    @Test
    fun theEmailIsChangedTheSameWay() {
        changeAccount(verifyScreen(), "wang@example.com")
        assertEquals("wang@example.com", parent().get("email").asString)
    }

    @Test
    fun neitherWeChatNorQQCanBeBoundWithoutTheirApps() {
        profile.findViewById<LinearLayout>(R.id.third_authorization_layout).performClick()
        val screen = next(profile, ThirdAuthorizationActivity::class.java)
        screen.findViewById<LinearLayout>(R.id.wechat_layout).performClick()
        // Each binding asks for confirmation first, and the toast appears only after the confirm
        // button.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_btn).performClick()
        assertEquals("请先安装微信！", lastToastText())
        screen.findViewById<LinearLayout>(R.id.qq_layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_btn).performClick()
        // The second answer arrives asynchronously, so the test waits until the toast text changes
        // from the first one.
        TestHost.idleUntil("the QQ answer") { lastToastText() != "请先安装微信！" }
        assertTrue(lastToastText()!!.startsWith("QQ sign-in is not available"))
        assertTrue(!screen.isFinishing)
        // Neither attempt stores an id on the user, and the screen stays open.
        assertTrue(!parent().has("openId") && !parent().has("qqId"))
    }
}
