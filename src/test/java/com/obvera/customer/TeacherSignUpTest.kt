/*
 * Drives a new teacher through the whole sign-up wizard, from the login screen to joining a class,
 * and then checks the rows the backend stored. registerTeacher covers the shared part, from the
 * role choice through the code, password and profile steps, and stops at the class-binding page.
 * From there one test creates a school with an address returned by the web address page, then a
 * period, a grade and a class. The other test searches for a seeded school and picks a subject, a
 * grade and a class. Each step goes through next(), which waits for the screen the previous one
 * started and builds it. The tests then look up users, teachers, schools, classes and
 * classTeachers in server.store().
 */
package com.obvera.customer

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.login.BindStudentActivity
import com.obvera.commonui.login.ClassActivity
import com.obvera.commonui.login.GradeActivity
import com.obvera.commonui.login.NewSchoolActivity
import com.obvera.commonui.login.PasswordActivity
import com.obvera.commonui.login.PeriodActivity
import com.obvera.commonui.login.RegisterActivity
import com.obvera.commonui.login.RegisterInfoActivity
import com.obvera.commonui.login.SelectSchoolActivity
import com.obvera.commonui.login.SubjectActivity
import com.obvera.commonui.login.VerificationCodeActivity
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A new teacher registers and binds to a class: in a school it creates, or in one it finds. */
@RunWith(RobolectricTestRunner::class)
class TeacherSignUpTest {
    @get:Rule
    val backend = TestHost.Backend()
    /**
     * A getter, so it always reaches the backend the rule started for the running test.
     */
    private val server get() = backend.server

    /**
     * Builds each wizard step from the intent the previous screen recorded.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // peekNextStartedActivity leaves the intent queued. Taking it with nextStartedActivity
        // inside the wait would consume it before the line below could read it.
        TestHost.idleUntil("the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails here, with both class names shown, if the flow jumped to a different screen.
        assertEquals(type.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist before the test taps anything.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun click(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    /**
     * setText runs the field's text watchers as typing would, but sends no editor action.
     */
    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /**
     * Set only by registerTeacher and read at the end of the first test. Reading it in a test that
     * has not called registerTeacher throws.
     */
    private lateinit var login: LoginActivity

    /** Registers 13900000021 as a teacher from the login screen, up to the page that binds a class. */
    private fun registerTeacher(): BindStudentActivity {
        // No account is signed in here, so once the first run is skipped, StartApp.screens ends on
        // the login screen; the cast below fails otherwise.
        SpUtils.putNotSp("is_first", "1")
        login = StartApp.screens().last() as LoginActivity
        click(login, R.id.btn_register)
        // the teacher row is checked first
        val identity = next(login, IdentitySelectionActivity::class.java)
        (identity.findViewById<RecyclerView>(R.id.identity_list).adapter as IdentityAdapter)
            .footerLayout!!.findViewById<View>(R.id.skip_img).performClick()
        val register = next(identity, RegisterActivity::class.java)
        type(register, R.id.account_et, "13900000021")
        click(register, R.id.check_btn)
        click(register, R.id.btn_next)
        val code = next(register, VerificationCodeActivity::class.java)
        // The backend records the code it sends to each phone; !! fails the test if the register
        // step never asked for one.
        type(code, R.id.verification_code_et, server.lastCode("13900000021")!!)
        click(code, R.id.btn_next)
        val password = next(code, PasswordActivity::class.java)
        type(password, R.id.password_et, "chalk2024")
        type(password, R.id.again_password_et, "chalk2024")
        click(password, R.id.btn_submit)
        val info = next(password, RegisterInfoActivity::class.java)
        type(info, R.id.nickname_et, "Liu Yang")
        click(info, R.id.gender_layout)
        // Picks the first gender row from the popup.
        TestHost.popup().findViewById<LinearLayout>(R.id.select_type_list).getChildAt(0).performClick()
        click(info, R.id.birthday_layout)
        // Confirms the date picker with the date it opens on.
        TestHost.popup().findViewById<TextView>(R.id.select_date_confirm).performClick()
        click(info, R.id.btn_submit)
        val bind = next(info, BindStudentActivity::class.java)
        // The title string bind_class shows the page opened for binding a class.
        assertEquals(bind.getString(R.string.bind_class), bind.findViewById<TextView>(R.id.tv_title).text.toString())
        return bind
    }

    @Test
    fun aNewTeacherCreatesASchoolAndAClassAndTeachesThere() {
        val bind = registerTeacher()
        // Submitting with nothing chosen leads to school selection.
        click(bind, R.id.btn_submit)
        val select = next(bind, SelectSchoolActivity::class.java)
        click(select, R.id.cv_create)
        val create = next(select, NewSchoolActivity::class.java)
        type(create, R.id.school_name_et, "Hilltop School")
        // the address comes from the H5 address page
        click(create, R.id.btn_edit)
        val page = next(create, WebActivity::class.java)
        // The object WebActivity registered under the JavaScript name "android". Calling its
        // finishLocation by reflection plays the part of the address page's script.
        val bridge = shadowOf(page.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("android")
        bridge.javaClass.getMethod("finishLocation", String::class.java).invoke(bridge,
            """{"provice":"Zhejiang","province":"Zhejiang","city":"Hangzhou","county":"Xihu","town":"Lingyin"}""")
        // The create screen joins the province, city, county and town with no separator, and it
        // updates while WebActivity is still open.
        assertEquals("ZhejiangHangzhouXihuLingyin", create.findViewById<TextView>(R.id.tv_address).text.toString())
        click(create, R.id.btn_submit)

        val period = next(create, PeriodActivity::class.java)
        TestHost.pick(period, 0)
        // Read after the pick so it can be compared with the period stored on the new school.
        val periodName = period.findViewById<TextView>(R.id.item_tv).text.toString()
        click(period, R.id.btn_next)
        val grade = next(period, GradeActivity::class.java)
        TestHost.pick(grade, 0)
        click(grade, R.id.btn_next)
        val classes = next(grade, ClassActivity::class.java)
        // cv_create is looked up inside create_view; the school screen earlier used the same id.
        classes.findViewById<View>(R.id.create_view).findViewById<View>(R.id.cv_create).performClick()
        // Creating a class opens a second ClassActivity, used as the form for the new class name.
        val newClass = next(classes, ClassActivity::class.java)
        type(newClass, R.id.item_et, "Class 5")
        click(newClass, R.id.btn_next)
        // The success dialog appears only after the server has finished binding, so the store can
        // be checked from here on.
        TestHost.idleUntil("the teacher") { ShadowDialog.getLatestDialog() is RegisterSuccessDialog }

        // first returns the first matching row or null; !! makes a missing row fail the test.
        val user = server.store().first("users") { it.get("phone")?.asString == "13900000021" }!!
        val school = server.store().first("schools") { it.get("name")?.asString == "Hilltop School" }!!
        // The school keeps its address split into parts and stores the period name. The town is
        // not among the fields checked.
        assertEquals(listOf("Zhejiang", "Hangzhou", "Xihu", periodName),
            listOf("province", "city", "county", "period").map { school.get(it).asString })
        val klass = server.store().first("classes") { it.get("name")?.asString == "Class 5" }!!
        assertEquals(school.get("id").asLong, klass.get("schoolId").asLong)
        val teacher = server.store().first("teachers") { it.get("userId").asLong == user.get("id").asLong }!!
        assertEquals(school.get("id").asLong, teacher.get("schoolId").asLong)
        // The join row between the new class and a teacher is the binding the test set out to
        // create.
        assertTrue(server.store().first("classTeachers") { it.get("classId").asLong == klass.get("id").asLong } != null)

        // confirming closes the wizard, and the login screen shows the new account
        (ShadowDialog.getLatestDialog() as RegisterSuccessDialog).findViewById<TextView>(R.id.log_in_now_btn).performClick()
        assertTrue(newClass.isFinishing && select.isFinishing && bind.isFinishing)
        assertEquals("13900000021", login.findViewById<EditText>(R.id.account_et).text.toString())
    }

    @Test
    fun aNewTeacherPicksASchoolASubjectAndAClass() {
        val bind = registerTeacher()
        click(bind, R.id.btn_submit)
        val select = next(bind, SelectSchoolActivity::class.java)
        val search = select.findViewById<EditText>(R.id.search_et)
        search.setText("Sunrise")
        // The search runs on the keyboard's search action, not on text change; setText alone would
        // leave the list empty.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val schools = select.findViewById<RecyclerView>(R.id.rv_school)
        // The school list fills asynchronously, so the tap waits until it has a row.
        TestHost.idleUntil("the schools") { schools.adapter!!.itemCount > 0 }
        TestHost.tapRow(schools, 0)
        click(select, R.id.btn_submit)

        val subject = next(select, SubjectActivity::class.java)
        // Row 1 is the subject later stored as "Maths".
        TestHost.pick(subject, 1)
        click(subject, R.id.btn_next)
        val grade = next(subject, GradeActivity::class.java)
        TestHost.pick(grade, 0)
        click(grade, R.id.btn_next)
        val classes = next(grade, ClassActivity::class.java)
        // Row 1 in the seeded class list is the class named "Class 2", stored with id 2.
        TestHost.pick(classes, 1)
        assertEquals("Class 2", classes.findViewById<TextView>(R.id.item_tv).text.toString())
        click(classes, R.id.btn_next)
        TestHost.idleUntil("the teacher") { ShadowDialog.getLatestDialog() is RegisterSuccessDialog }

        val user = server.store().first("users") { it.get("phone")?.asString == "13900000021" }!!
        val teacher = server.store().first("teachers") { it.get("userId").asLong == user.get("id").asLong }!!
        // The first search result for "Sunrise" is the seeded school with id 1.
        assertEquals(1L, teacher.get("schoolId").asLong)
        val joined = server.store().first("classTeachers") { it.get("teacherId").asLong == teacher.get("id").asLong }!!
        assertEquals(2L, joined.get("classId").asLong)
        assertEquals("Maths", joined.get("subject").asString)
    }
}
