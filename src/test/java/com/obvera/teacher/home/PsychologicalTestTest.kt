/*
 * Runs the teacher app's psychological-test screens under Robolectric against the backend server
 * that the TestHost.Backend rule provides. Each test opens a screen through TestHost, moves
 * through it by tapping views, and then checks both the server's stored "tests" records and the
 * lists that PsychologicalTestActivity shows in its fragments. The form tests fill NewTestActivity
 * one row at a time, and Screens.pick opens the picker screen behind each row. Screens.idleUntil
 * holds every step until an asynchronous result is visible, so the assertions never race the
 * network work. The last test opens the list screen through TestHost.turned and checks that its
 * pages are rebuilt with their data.
 */
package com.obvera.teacher.home

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.psychologicaltest.NewTestActivity
import com.obvera.teacher.home.psychologicaltest.PsychologicalAdapter
import com.obvera.teacher.home.psychologicaltest.PsychologicalTestActivity
import com.obvera.teacher.home.psychologicaltest.TestPaperActivity
import com.obvera.teacher.home.psychologicaltest.TestTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PsychologicalTestTest {
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    /**
     * Being a getter, this reads the rule's server again on every use rather than keeping a copy
     * taken when the class was built.
     */
    private val server get() = backend.server

    /**
     * Serves every single-list picker: it waits for choices, taps the first row and confirms, and
     * the form relies on that confirm to receive the choice.
     */
    private fun chooseFirst(picker: Activity, listId: Int) {
        val list = picker.findViewById<RecyclerView>(listId)
        // A null adapter counts as zero rows, so the wait keeps going while the list is still
        // being set up instead of failing at once.
        Screens.idleUntil("the choices") { (list.adapter?.itemCount ?: 0) > 0 }
        Screens.row(list, 0).performClick()
        picker.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    @Test
    fun aTestIsSetForAClassThenListedAndDeleted() {
        // The rows of add_test_list are the form's entry points, reached by position: 0 name, 1
        // paper, 2 type, 3 class, 4 start time, and row 5 holds the buttons.
        val form = TestHost.open(NewTestActivity::class.java) { NewTestActivity.start(it, 1, null) }
        val rows = form.findViewById<RecyclerView>(R.id.add_test_list)
        Screens.pick(form, rows, 0, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Mood before exams")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // The assertion further down expects the first paper in this list to have the id "1".
        chooseFirst(Screens.pick(form, rows, 1, TestPaperActivity::class.java), R.id.test_paper_list)
        chooseFirst(Screens.pick(form, rows, 2, TestTypeActivity::class.java), R.id.test_type_list)
        chooseFirst(Screens.pick(form, rows, 3, SelectClassActivity::class.java), R.id.class_list)
        Screens.pick(form, rows, 4, WorkTimeActivity::class.java).run {
            // The start-time field takes a yyyy-MM-dd string, so today's date is formatted with
            // that pattern before confirming.
            findViewById<EditText>(R.id.job_start_time_et).setText(SimpleDateFormat("yyyy-MM-dd").format(Date()))
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // The form finishing after confirm is what shows the save has finished, so the store is
        // read only after that.
        Screens.row(rows, 5).findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.idleUntil("the saved test") { form.isFinishing }
        // Index 0 is the first stored test, and its name and paper id must match what was typed
        // and picked above.
        val test = server.store().all("tests")[0]
        assertEquals("Mood before exams", test.get("name").asString)
        assertEquals("1", test.get("testpaperId").asString)

        val screen = TestHost.open(PsychologicalTestActivity::class.java) { PsychologicalTestActivity.start(it) }
        // The list screen keeps its pages as fragments, and the new test is expected on the page
        // at index 0.
        val created = screen.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.psychological_test_list)
        // The wait ends only when the adapter holds exactly one item, so a list that is empty or
        // still loading keeps it waiting.
        Screens.idleUntil("the list") { (created.adapter as PsychologicalAdapter).data.size == 1 }
        val row = Screens.row(created, 0)
        assertEquals("Mood before exams", row.findViewById<TextView>(R.id.test_name_tv).text.toString())
        // Deleting goes through a confirmation prompt, and only after it is accepted does the row
        // leave the adapter and the record leave the store.
        row.findViewById<ImageView>(R.id.delete_img).performClick()
        Screens.confirmPrompt()
        Screens.idleUntil("the deletion") { (created.adapter as PsychologicalAdapter).data.isEmpty() }
        assertEquals(0, server.store().all("tests").size)
    }

    @Test
    fun aSavedTestIsRenamedAndKeepsItsDeadline() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Seeds one test with a single class and a deadline at the end of today, and the final
        // assertions read this returned object and expect it to show the edit.
        val test = server.store().insert("tests", JsonObject().apply {
            addProperty("createId", 1); addProperty("schoolId", "1"); addProperty("status", 0); addProperty("name", "Mood before exams")
            addProperty("type", "1"); addProperty("typeName", "Mood"); addProperty("testpaperId", "1"); addProperty("endDate", "$today 23:59:59")
            add("classes", JsonArray().apply { add(JsonObject().apply {
                addProperty("classId", "1"); addProperty("className", "Class 1"); addProperty("gradeId", "1"); addProperty("gradeName", "Grade 1")
            }) })
        })
        val screen = TestHost.open(PsychologicalTestActivity::class.java) { PsychologicalTestActivity.start(it) }
        val saved = screen.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.psychological_test_list)
        Screens.idleUntil("the list") { (saved.adapter as PsychologicalAdapter).data.size == 1 }
        // Tapping the row starts the edit form, and the test builds that activity itself from the
        // started intent, so its lifecycle stays in the test's hands.
        Screens.row(saved, 0).performClick()
        val editing = Robolectric.buildActivity(NewTestActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        val form = editing.get()
        val rows = form.findViewById<RecyclerView>(R.id.add_test_list)
        Screens.pick(form, rows, 0, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Mood after exams")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // Only the name is changed before saving, so the deadline is never touched on this form.
        Screens.row(rows, 5).findViewById<Button>(R.id.btn_save).performClick()
        Screens.idleUntil("the saved test") { form.isFinishing }
        // Ends the hand-built activity, because nothing else finishes its lifecycle once the test
        // stops using it.
        editing.pause().stop().destroy()
        assertEquals("Mood after exams", test.get("name").asString)
        // The deadline must come back exactly as seeded, time of day included.
        assertEquals("$today 23:59:59", test.get("endDate").asString)
    }

    @Test
    fun theTestPagesComeBackWithTheirListsWhenThePhoneTurns() {
        // Seeds a test with status 1, no classes and a deadline that is already past, which is the
        // kind of test the fourth page should list.
        server.store().insert("tests", JsonObject().apply {
            addProperty("createId", 1); addProperty("schoolId", "1"); addProperty("status", 1); addProperty("name", "Mood before exams")
            addProperty("type", "1"); addProperty("testpaperId", "1"); addProperty("endDate", "2024-01-01 23:59:59"); add("classes", JsonArray())
        })
        val screen = TestHost.turned(PsychologicalTestActivity::class.java) { PsychologicalTestActivity.start(it) }
        // Index 3 is the fourth page, and it is looked up only after the screen has been turned
        // and rebuilt.
        val ended = screen.supportFragmentManager.fragments[3].requireView().findViewById<RecyclerView>(R.id.psychological_test_list)
        // singleOrNull gives null for zero or several items, so the wait ends only when the page
        // lists exactly one test with the seeded name.
        Screens.idleUntil("the ended test") { (ended.adapter as PsychologicalAdapter).data.singleOrNull()?.name == "Mood before exams" }
    }
}
