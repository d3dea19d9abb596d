/*
 * Drives the customer app's login flows through its real activities, backed by the
 * TestHost.Backend rule. Covered are the first-run guide and agreement, a cached advertisement,
 * the hidden server switch, and password and code logins by phone or email. So are the identity
 * chooser, area codes, third-party sign-ins, registration and the home scanner's class code.
 * Screens are chained by opened, which takes the intent the previous activity started from its
 * shadow and builds that class from it, so each test must consume started intents in order.
 * Network waits go through TestHost.idleUntil or waitForScreen, and outcomes are read from views,
 * toasts and SpUtils preferences.
 */
package com.obvera.customer

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.commonui.dialog.AgreementDialog
import com.obvera.commonui.dialog.ChangeServerDialog
import com.obvera.commonui.login.AddClassActivity
import com.obvera.commonui.login.AreaCodeActivity
import com.obvera.commonui.login.RegisterActivity
import com.obvera.commonui.login.StudentInfoActivity
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.lastToastText
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Start, login, identity and the way into registration, through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val backend = TestHost.Backend()
    private val server get() = backend.server

    /** The app started after the first run with nobody signed in: the login screen. */
    private fun loginScreen(): LoginActivity {
        // With the first run marked done and no token stored, start routing ends on the login
        // screen.
        SpUtils.putNotSp("is_first", "1")
        return StartApp.screens().last() as LoginActivity
    }

    /** Opens the screen that from started last, checking its type. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's record, so a second opened call
        // for the same start would find nothing.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // setup() runs create, start and resume, so the screen is live the way a user would see
        // it.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun waitForScreen(from: Activity) =
        TestHost.idleUntil("the next screen") { shadowOf(from).peekNextStartedActivity() != null }

    private fun passwordLogin(login: LoginActivity, account: String, password: String) {
        login.findViewById<EditText>(R.id.account_et).setText(account)
        login.findViewById<EditText>(R.id.password_et).setText(password)
        // The agreement box is ticked on every call, because the login refuses to proceed without
        // it.
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.findViewById<Button>(R.id.btn_login).performClick()
    }

    private fun identityRows(identity: IdentitySelectionActivity) =
        identity.findViewById<RecyclerView>(R.id.identity_list).adapter as IdentityAdapter

    @Test
    fun aFirstRunGoesThroughTheGuideAndTheAgreementToTheLogin() {
        val welcome = StartApp.launch()
        val guide = StartApp.next(welcome)!!
        // Skipping the guide starts LoginSelectActivity from the splash, not from the guide, and
        // the splash then closes.
        guide.findViewById<View>(R.id.skip_btn).performClick()
        val select = opened(welcome, LoginSelectActivity::class.java)
        assertTrue(welcome.isFinishing)

        // The agreement dialog shows over the selection screen; agreeing stores is_first as "1",
        // which later starts read to skip the guide.
        val agreement = ShadowDialog.getLatestDialog() as AgreementDialog
        agreement.findViewById<Button>(R.id.btn_agree).performClick()
        assertEquals("1", SpUtils.getStringNotSp("is_first"))
        select.findViewById<Button>(R.id.btn_login).performClick()
        opened(select, LoginActivity::class.java)
        assertTrue(select.isFinishing)
    }

    @Test
    fun aCachedAdShowsItsCountdownAndATapOpensItsPage() {
        SpUtils.putNotSp("is_first", "1")
        TestHost.signIn("13800000002", "parent123")
        // the home caches the ads it loads; the next start shows one before the home
        StartApp.screens()
        TestHost.idleUntil("the ads") { !SpUtils.getStringNotSp("sp_advertise_data").isNullOrEmpty() }
        assertEquals(listOf("WelcomeActivity", "AdvertiseActivity", "MainActivity with ParentFragment"),
            StartApp.screens().map { StartApp.describe(it) })

        val welcome = StartApp.launch()
        val ad = StartApp.next(welcome)!!
        // skip_ads formatted with "5" is the countdown's first text.
        assertEquals(ad.getString(R.string.skip_ads).format("5"), ad.findViewById<TextView>(R.id.advertise_time_tv).text.toString())
        ad.findViewById<ImageView>(R.id.advertise_img).performClick()
        // Tapping the ad starts both the web page and MainActivity, and the page is the one read
        // first from the shadow.
        val page = shadowOf(ad).nextStartedActivity
        assertEquals(MainActivity::class.java.name, shadowOf(ad).nextStartedActivity.component!!.className)
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // Type 2 and a non-empty id are the extras WebActivity receives for the ad page.
        assertEquals(2, page.getIntExtra("type", 0))
        assertTrue(page.getStringExtra("id")!!.isNotEmpty())
        assertTrue(ad.isFinishing)
    }

    @Test
    fun threeTapsOnTheLogoOpenTheServerSwitchBehindItsPassword() {
        val login = loginScreen()
        val logo = login.findViewById<ImageView>(R.id.login_logo_img)
        repeat(3) { logo.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as ChangeServerDialog
        dialog.findViewById<EditText>(R.id.password_et).setText("guess")
        // A wrong password is refused with a toast and the server list stays hidden.
        dialog.findViewById<TextView>(R.id.log_in_now_btn).performClick()
        assertEquals(login.getString(R.string.wrong_password), lastToastText())
        assertEquals(View.GONE, dialog.findViewById<LinearLayout>(R.id.server_list_layout).visibility)

        dialog.findViewById<EditText>(R.id.password_et).setText("obveRa666")
        // The accepted password shows the server list; picking the test row and confirming again
        // stores server type 2 and closes the dialog.
        dialog.findViewById<TextView>(R.id.log_in_now_btn).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<LinearLayout>(R.id.server_list_layout).visibility)
        dialog.findViewById<LinearLayout>(R.id.test_server_layout).performClick()
        dialog.findViewById<TextView>(R.id.log_in_now_btn).performClick()
        // The 1 passed here is only the getter's fallback if nothing is stored.
        assertEquals(2, SpUtils.getIntNotSp("sp_server_type", 1))
        assertEquals(login.getString(R.string.change_server_success), lastToastText())
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun aTeacherLogsInByPhoneAndGetsTheTeacherHome() {
        val login = loginScreen()
        // A phone login with no area picked stores 86 as the code, as the checks below show.
        passwordLogin(login, "13800000001", "teacher123")
        waitForScreen(login)
        val main = opened(login, MainActivity::class.java)
        assertEquals("MainActivity with TeacherFragment", StartApp.describe(main))
        // current_identity "1" goes with the teacher home and "2" with the parent home, as the
        // role tests below also show.
        assertEquals("1", SpUtils.getStringNotSp("current_identity"))
        assertEquals("13800000001", SpUtils.getStringNotSp("account"))
        assertEquals("86", SpUtils.getStringNotSp("sp_phone_code"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun anEmailAccountLogsInOnceTheScreenIsSwitchedToEmail() {
        val login = loginScreen()
        // login_select_tv toggles between phone and email; in email mode the area-code row is
        // hidden and the toggle offers number_login to switch back.
        login.findViewById<TextView>(R.id.login_select_tv).performClick()
        assertEquals(View.GONE, login.findViewById<LinearLayout>(R.id.area_select_layout).visibility)
        assertEquals(login.getString(R.string.number_login), login.findViewById<TextView>(R.id.login_select_tv).text.toString())
        passwordLogin(login, "parent@example.com", "parent123")
        waitForScreen(login)
        assertEquals("MainActivity with ParentFragment", StartApp.describe(opened(login, MainActivity::class.java)))
        assertEquals("parent@example.com", SpUtils.getStringNotSp("account"))
    }

    @Test
    fun aSavedEmailAccountLogsInWithJustItsPassword() {
        // A saved account pre-fills the field, and since an email fails the phone check, a saved
        // email must also put the screen in email mode for this login to pass.
        SpUtils.putNotSp("account", "parent@example.com")
        val login = loginScreen()
        assertEquals("parent@example.com", login.findViewById<EditText>(R.id.account_et).text.toString())
        login.findViewById<EditText>(R.id.password_et).setText("parent123")
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.findViewById<Button>(R.id.btn_login).performClick()
        waitForScreen(login)
        assertEquals("MainActivity with ParentFragment", StartApp.describe(opened(login, MainActivity::class.java)))
    }

    @Test
    fun theLoginRefusesWhatItChecksAndAWrongPassword() {
        val login = loginScreen()
        val account = login.findViewById<EditText>(R.id.account_et)
        val password = login.findViewById<EditText>(R.id.password_et)
        val agree = login.findViewById<CheckBox>(R.id.checkbox)
        val button = login.findViewById<Button>(R.id.btn_login)
        // The checks run in a fixed order, one toast per click: empty account, empty password,
        // unticked agreement, then the format the current mode expects.
        button.performClick()
        assertEquals(login.getString(R.string.please_input_phone_number), lastToastText())
        account.setText("13800000001")
        button.performClick()
        assertEquals(login.getString(R.string.please_enter_password), lastToastText())
        password.setText("wrong")
        button.performClick()
        assertEquals(login.getString(R.string.please_select_agree), lastToastText())
        agree.isChecked = true
        // In phone mode an email fails the phone check; switched to email mode, a phone number
        // fails the email check.
        account.setText("teacher@example.com")
        button.performClick()
        assertEquals(login.getString(R.string.phone_number_error), lastToastText())
        login.findViewById<TextView>(R.id.login_select_tv).performClick()
        account.setText("13800000001")
        button.performClick()
        assertEquals(login.getString(R.string.email_error), lastToastText())

        // Back in phone mode all local checks pass, so the request reaches the backend, and its
        // refusal text is shown as the toast.
        login.findViewById<TextView>(R.id.login_select_tv).performClick()
        account.setText("13800000001")
        button.performClick()
        TestHost.idleUntil("the refusal") { lastToastText() == "wrong account or password" }
        assertNull(shadowOf(login).nextStartedActivity)
        // A refused login stores no account.
        assertTrue(SpUtils.getStringNotSp("account").isNullOrEmpty())
    }

    @Test
    fun aTeacherLogsInWithAnSmsCodeAndTheRoleIsTaken() {
        val login = loginScreen()
        login.findViewById<Button>(R.id.btn_verification_code).performClick()
        val codeLogin = opened(login, CodeLoginActivity::class.java)
        codeLogin.findViewById<EditText>(R.id.account_et).setText("13800000001")
        val getCode = codeLogin.findViewById<TextView>(R.id.get_code_tv)
        getCode.performClick()
        // The countdown reaching 59s shows the code request went through; the button stays
        // disabled while it runs.
        TestHost.idleUntil("the code") { getCode.text.toString() == "59s" }
        assertTrue(!getCode.isEnabled)

        // lastCode returns the code the backend issued for this number.
        codeLogin.findViewById<EditText>(R.id.verification_code_et).setText(server.lastCode("13800000001"))
        codeLogin.findViewById<Button>(R.id.btn_code_login).performClick()
        // The code screen has its own agreement check, ticked through check_btn.
        assertEquals(codeLogin.getString(R.string.please_agree_to_the_agreement), lastToastText())
        codeLogin.findViewById<ImageView>(R.id.check_btn).performClick()
        codeLogin.findViewById<Button>(R.id.btn_code_login).performClick()
        waitForScreen(codeLogin)
        assertEquals("MainActivity with TeacherFragment", StartApp.describe(opened(codeLogin, MainActivity::class.java)))
        // the one role is taken as on the password login: Li Ming teaches at school 1 as teacher 1
        assertEquals(listOf("1", "1", "Sunrise Primary School", "1"),
            listOf("current_identity", "current_depId", "current_depName", "current_userId").map { SpUtils.getStringNotSp(it) })
        // the login screen under it closes as well
        assertTrue(login.isFinishing)
    }

    @Test
    fun anAccountWithTwoRolesLogsInWithAnEmailCodeAndChoosesItsRole() {
        val login = loginScreen()
        login.findViewById<Button>(R.id.btn_verification_code).performClick()
        val codeLogin = opened(login, CodeLoginActivity::class.java)
        codeLogin.findViewById<TextView>(R.id.code_login_select_tv).performClick()
        codeLogin.findViewById<EditText>(R.id.account_et).setText("family@example.com")
        codeLogin.findViewById<TextView>(R.id.get_code_tv).performClick()
        // There is no countdown check here, so the wait is for the backend to have issued the
        // email code.
        TestHost.idleUntil("the code") { server.lastCode("family@example.com") != null }
        codeLogin.findViewById<EditText>(R.id.verification_code_et).setText(server.lastCode("family@example.com"))
        codeLogin.findViewById<ImageView>(R.id.check_btn).performClick()
        codeLogin.findViewById<Button>(R.id.btn_code_login).performClick()
        waitForScreen(codeLogin)

        val identity = opened(codeLogin, IdentitySelectionActivity::class.java)
        val rows = identityRows(identity)
        // The first role starts checked; tapping row 2 moves the single check from Teacher to
        // Parent.
        assertEquals(listOf("Teacher", "Parent"), rows.data.map { it.title })
        assertEquals(listOf(true, false), rows.data.map { it.isCheck })
        TestHost.tapRow(identity.findViewById(R.id.identity_list), 2)
        assertEquals(listOf(false, true), rows.data.map { it.isCheck })
        // The footer's skip_img confirms the choice; the stored identity "2" and the user name
        // then come from the parent role.
        rows.footerLayout!!.findViewById<View>(R.id.skip_img).performClick()
        waitForScreen(identity)
        assertEquals("MainActivity with ParentFragment", StartApp.describe(opened(identity, MainActivity::class.java)))
        assertEquals("2", SpUtils.getStringNotSp("current_identity"))
        assertEquals("Chen Jie", SpUtils.getStringNotSp("current_userName"))
        assertEquals("family@example.com", SpUtils.getStringNotSp("account"))
    }

    @Test
    fun weChatAndQqSignInsFailAndNobodyIsSignedIn() {
        val login = loginScreen()
        login.findViewById<ImageView>(R.id.wei_xin_btn).performClick()
        // Without WeChat installed, the button only shows a toast; QQ sign-in shows its own
        // unavailable message.
        assertEquals("请先安装微信！", lastToastText())
        login.findViewById<ImageView>(R.id.qq_btn).performClick()
        assertTrue(lastToastText()!!.startsWith("QQ sign-in is not available"))
        // Idling the main looper lets any posted screen start run before the check that none
        // happened.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(login).nextStartedActivity)
        // No token stored means nobody is signed in.
        assertTrue(SpUtils.getStringSp("sp_token").isNullOrEmpty())
    }

    @Test
    fun thePickedAreaCodeIsShownAndKeptWithTheAccount() {
        val login = loginScreen()
        login.findViewById<LinearLayout>(R.id.area_select_layout).performClick()
        // The area screen is started for a result, and its request intent is needed later to
        // deliver that result back.
        val request = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).nextStartedActivity // the same start, kept in the list the login's next screen is read from
        val area = Robolectric.buildActivity(AreaCodeActivity::class.java, request.intent).setup().get()
        TestHost.tapRow(area.findViewById(R.id.area_list), 2)
        assertTrue(area.isFinishing)
        // receiveResult hands the area screen's result to the login as onActivityResult would; the
        // tapped row carries code 1.
        shadowOf(login).receiveResult(request.intent, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertEquals("1", login.findViewById<TextView>(R.id.code_tv).text.toString())

        passwordLogin(login, "13800000001", "teacher123")
        waitForScreen(login)
        // The picked code, not the default 86, is the one stored on login.
        assertEquals("1", SpUtils.getStringNotSp("sp_phone_code"))
    }

    @Test
    fun registrationStartsWithTheRoleChosenOnTheIdentityPage() {
        val login = loginScreen()
        // Registration also goes through the identity page; choosing Parent stores "2" both as the
        // register port and as the current identity.
        login.findViewById<TextView>(R.id.btn_register).performClick()
        val identity = opened(login, IdentitySelectionActivity::class.java)
        assertEquals(listOf("Teacher", "Parent"), identityRows(identity).data.map { it.title })
        TestHost.tapRow(identity.findViewById(R.id.identity_list), 2)
        identityRows(identity).footerLayout!!.findViewById<View>(R.id.skip_img).performClick()
        opened(identity, RegisterActivity::class.java)
        assertEquals("2", SpUtils.getStringNotSp("sp_register_select_port"))
        assertEquals("2", SpUtils.getStringNotSp("current_identity"))
    }

    @Test
    fun aParentOpensTheClassOfATypedClassCodeFromTheHomeScanner() {
        SpUtils.putNotSp("is_first", "1")
        TestHost.signIn("13800000002", "parent123")
        val main = StartApp.screens().last()
        // The scan icon starts ScannerActivity for a result with request code 1.
        main.findViewById<View>(R.id.iv_scan).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, request.intent).setup().get()
        // The scanner returns only the text after the last '=', here "3". The school and class
        // shown next are filled in only after a wait.
        scanner.findViewById<EditText>(R.id.input_et).setText("schoolId=1&gradeId=3&classId=3")
        scanner.findViewById<Button>(R.id.input_done_btn).performClick()
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        val invitation = opened(main, AddClassActivity::class.java)
        // The class details arrive after a round trip to the backend, so the wait is on tv_class
        // being filled.
        TestHost.idleUntil("the class") { invitation.findViewById<TextView>(R.id.tv_class).text.isNotEmpty() }
        assertEquals("Sunrise Primary School", invitation.findViewById<TextView>(R.id.tv_school).text.toString())
        // Grade and class names are joined without a separator.
        assertEquals("Grade 3Class 1", invitation.findViewById<TextView>(R.id.tv_class).text.toString())
        invitation.findViewById<Button>(R.id.btn_submit).performClick()
        opened(invitation, StudentInfoActivity::class.java)
        // Submitting stores the invitation's school, grade and class ids for the registration
        // steps that follow.
        assertEquals(listOf("1", "3", "3"), listOf("sp_register_select_school_id", "sp_register_select_grade_id", "sp_register_select_class_id").map { SpUtils.getStringNotSp(it) })
    }
}
