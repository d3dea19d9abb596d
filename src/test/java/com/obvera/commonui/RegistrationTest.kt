/*
 * Runs two account flows against a TestHost backend that starts signed out. In the first, a parent
 * registers with a phone number, sets a password and fills in a profile, ending on the
 * student-binding screen. In the second, a parent resets a forgotten password with a code sent to
 * an e-mail address, then signs in with it. enterCode is shared by both flows: it types the code
 * the server recorded for the account and builds the password page from the intent that the code
 * screen starts.
 */
package com.obvera.commonui

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.login.BindStudentActivity
import com.obvera.commonui.login.ForgotPasswordActivity
import com.obvera.commonui.login.PasswordActivity
import com.obvera.commonui.login.RegisterActivity
import com.obvera.commonui.login.RegisterInfoActivity
import com.obvera.commonui.login.VerificationCodeActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @get:Rule
    val backend = TestHost.Backend()
    private val server get() = backend.server

    /**
     * get returns null for a user stored without a phone, so the ?. call skips those records
     * instead of throwing.
     */
    private fun user(phone: String) = server.store().first("users") { it.get("phone")?.asString == phone }

    /** Types the code the server sent and goes on to the password page. */
    private fun enterCode(screen: VerificationCodeActivity, account: String): PasswordActivity {
        screen.findViewById<EditText>(R.id.verification_code_et).setText(server.lastCode(account))
        screen.findViewById<Button>(R.id.btn_next).performClick()
        TestHost.idleUntil("the code check") { shadowOf(screen).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(PasswordActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    @Test
    fun aParentRegistersByPhoneAndCompletesTheProfile() {
        // IdentitySelectionActivity stores the chosen role (parent) before it opens registration.
        SpUtils.putNotSp("sp_register_select_port", "2")
        SpUtils.putNotSp("current_identity", "2")
        BusUtils.postSticky(CommonEvent(CommonEvent.REGISTER_SELECT_PORT, "2"))
        val register = TestHost.open(RegisterActivity::class.java) { RegisterActivity.start(it) }
        register.findViewById<EditText>(R.id.account_et).setText("13900000009")
        // The check button is clicked before Next.
        register.findViewById<ImageView>(R.id.check_btn).performClick()
        register.findViewById<Button>(R.id.btn_next).performClick()
        TestHost.idleUntil("the code") { shadowOf(register).peekNextStartedActivity() != null }
        val code = Robolectric.buildActivity(VerificationCodeActivity::class.java, shadowOf(register).nextStartedActivity).setup().get()

        val password = enterCode(code, "13900000009")
        password.findViewById<EditText>(R.id.password_et).setText("family789")
        password.findViewById<EditText>(R.id.again_password_et).setText("family789")
        password.findViewById<Button>(R.id.btn_submit).performClick()
        TestHost.idleUntil("the new account") { shadowOf(password).peekNextStartedActivity() != null }
        // The user exists as soon as the password is submitted, before any profile details are
        // filled in.
        assertTrue(user("13900000009") != null)

        val info = Robolectric.buildActivity(RegisterInfoActivity::class.java, shadowOf(password).nextStartedActivity).setup().get()
        info.findViewById<EditText>(R.id.nickname_et).setText("Zhou Ping")
        info.findViewById<LinearLayout>(R.id.gender_layout).performClick()
        val genders = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Child 1 of the popup's list is the second option, which is stored as gender "2".
        genders.findViewById<LinearLayout>(R.id.select_type_list).getChildAt(1).performClick()
        info.findViewById<LinearLayout>(R.id.birthday_layout).performClick()
        // The date popup is confirmed with its default date, so the stored birthday must match
        // whatever the screen then shows.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<TextView>(R.id.select_date_confirm).performClick()
        info.findViewById<Button>(R.id.btn_submit).performClick()
        TestHost.idleUntil("the profile") { shadowOf(info).peekNextStartedActivity() != null }

        val next = shadowOf(info).nextStartedActivity
        // After the profile, a parent is sent on to bind a student.
        assertEquals(BindStudentActivity::class.java.name, next.component!!.className)
        val stored = user("13900000009")!!
        assertEquals("Zhou Ping", stored.get("name").asString)
        assertEquals("2", stored.get("gender").asString)
        assertEquals(info.findViewById<TextView>(R.id.birthday_tv).text.toString(), stored.get("birthday").asString)
    }

    @Test
    fun aForgottenPasswordIsResetWithAnEmailCode() {
        val forgot = TestHost.open(ForgotPasswordActivity::class.java) { ForgotPasswordActivity.start(it, 2, "", "", 0) }
        // Switches the form to an e-mail account, which hides the area selection.
        forgot.findViewById<TextView>(R.id.forgot_select_tv).performClick()
        assertEquals(android.view.View.GONE, forgot.findViewById<LinearLayout>(R.id.area_select_layout).visibility)
        forgot.findViewById<EditText>(R.id.account_et).setText("parent@example.com")
        forgot.findViewById<Button>(R.id.btn_next).performClick()
        TestHost.idleUntil("the code") { shadowOf(forgot).peekNextStartedActivity() != null }
        val code = Robolectric.buildActivity(VerificationCodeActivity::class.java, shadowOf(forgot).nextStartedActivity).setup().get()

        val password = enterCode(code, "parent@example.com")
        password.findViewById<EditText>(R.id.password_et).setText("newpass12")
        password.findViewById<EditText>(R.id.again_password_et).setText("newpass12")
        password.findViewById<Button>(R.id.btn_submit).performClick()
        // The reset ends with a success dialog rather than a new screen, so the wait is for the
        // dialog.
        TestHost.idleUntil("the reset") { ShadowDialog.getLatestDialog() is RegisterSuccessDialog }
        // The e-mail address is stored locally as the account.
        assertEquals("parent@example.com", SpUtils.getStringNotSp("account"))
        // Signing in with the new password shows that the backend stored it.
        TestHost.signIn("parent@example.com", "newpass12")
    }
}
