package com.obvera.commonui

import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.login.ClassActivity
import com.obvera.commonui.login.GradeActivity
import com.obvera.commonui.login.SelectSchoolActivity
import com.obvera.commonui.login.StudentInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SchoolWizardTest {
    /**
     * JUnit only finds a Kotlin rule through its getter. before() starts a fresh server and signs
     * the account in, and after() waits up to 5 s for running calls before stopping the server.
     */
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    /**
     * A getter, because backend.server is lateinit and is set only in before(). An eager val would
     * throw when the test class is constructed.
     */
    private val server get() = backend.server

    @Test
    fun aParentFindsTheSchoolAndBindsAChildToAClass() {
        val select = TestHost.open(SelectSchoolActivity::class.java) { SelectSchoolActivity.start(it, "2") }
        val search = select.findViewById<EditText>(R.id.search_et)
        search.setText("Sunrise")
        // The query goes out through the editor's search action, as the keyboard's search key
        // would send it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val schools = select.findViewById<RecyclerView>(R.id.rv_school)
        // Fails the test after 10 s if the search answer never fills the list.
        TestHost.idleUntil("the schools") { schools.adapter!!.itemCount > 0 }
        // tapRow measures and lays the list out at 480x800 first, because a RecyclerView has no
        // view holders until it is laid out.
        TestHost.tapRow(schools, 0)
        select.findViewById<Button>(R.id.btn_submit).performClick()
        val grade = Robolectric.buildActivity(GradeActivity::class.java, shadowOf(select).nextStartedActivity).setup().get()

        // pick keeps clicking item_layout until a new popup window appears, so it waits out the
        // grade list loading.
        TestHost.pick(grade, 0)
        assertEquals("Grade 1", grade.findViewById<TextView>(R.id.item_tv).text.toString())
        grade.findViewById<Button>(R.id.btn_next).performClick()
        val klass = Robolectric.buildActivity(ClassActivity::class.java, shadowOf(grade).nextStartedActivity).setup().get()

        // Position 1 is the second row, which is why the label reads Class 2.
        TestHost.pick(klass, 1)
        assertEquals("Class 2", klass.findViewById<TextView>(R.id.item_tv).text.toString())
        klass.findViewById<Button>(R.id.btn_next).performClick()
        val info = Robolectric.buildActivity(StudentInfoActivity::class.java, shadowOf(klass).nextStartedActivity).setup().get()

        info.findViewById<EditText>(R.id.student_name_et).setText("Wang Xiaohong")
        info.findViewById<LinearLayout>(R.id.student_sex_ll).performClick()
        // Child 1 of the gender list, which the store later holds as gender 2.
        TestHost.popup().findViewById<LinearLayout>(R.id.select_type_list).getChildAt(1).performClick()
        info.findViewById<LinearLayout>(R.id.student_birth_ll).performClick()
        // Confirms the date picker with whatever date it opens on.
        TestHost.popup().findViewById<TextView>(R.id.select_date_confirm).performClick()
        info.findViewById<LinearLayout>(R.id.student_relation_ll).performClick()
        TestHost.tapRow(TestHost.popup().findViewById(R.id.drop_down_list), 1)
        info.findViewById<Button>(R.id.btn_next).performClick()
        // The binding counts as done once a SuccessDialog is the latest dialog.
        TestHost.idleUntil("the binding") { ShadowDialog.getLatestDialog() is SuccessDialog }

        val child = server.store().first("students") { it.get("name").asString == "Wang Xiaohong" }!!
        // Expected values are school 1, grade 1, class 2 and gender 2: the first search hit, the
        // first grade, the second class and the second gender option.
        assertEquals(listOf(1L, 1L, 2L, 2L), listOf(child.get("schoolId").asLong, child.get("gradeId").asLong, child.get("classId").asLong, child.get("gender").asLong))
        val binding = server.store().first("bindings") { it.get("studentId").asLong == child.get("id").asLong }!!
        // The test expects the binding to carry user id 2, the parent the rule signed in.
        assertEquals(2L, binding.get("userId").asLong)
        assertEquals("Mother", binding.get("relation").asString)
    }
}
