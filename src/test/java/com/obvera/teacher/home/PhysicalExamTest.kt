/*
 * Tests the teacher's exam screens against the TestHost backend. It covers creating an exam for
 * two classes, which the store keeps as one record per class, then renaming one and entering a
 * student's score. It also covers ending a started exam, deleting a new one and opening an ended
 * exam's grades, and the score pages after the phone turns. The last tests remove a student from a
 * match and end the refresh spinner on the device score page. examList opens a fresh
 * PhysicalExamActivity and returns the list of one of its pages. From the seeded statuses, page 0
 * lists status 1 exams, page 1 lists status 2 exams, and page 2 lists ended ones, whose status is
 * 3.
 */
package com.obvera.teacher.home

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import android.widget.ImageView
import com.obvera.commonui.personal.WebActivity
import org.junit.Assert.assertNull
import com.obvera.teacher.home.exam.MatchPeopleActivity
import org.robolectric.Robolectric
import com.obvera.commonui.TestHost
import com.obvera.commonui.dialog.InputGradeDialog
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import com.obvera.teacher.home.exam.AddExamActivity
import com.obvera.teacher.home.exam.BootDeviceActivity
import com.obvera.teacher.home.exam.EditExamActivity
import com.obvera.teacher.home.exam.InputStudentGradeActivity
import com.obvera.teacher.home.exam.PhysicalExamActivity
import com.obvera.teacher.home.exam.PhysicalExamAdapter
import com.obvera.teacher.home.exam.ScoreAdapter
import com.obvera.teacher.home.exam.SelectStandardActivity
import com.obvera.teacher.home.job.ExamTypeActivity
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.TrainingTimeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhysicalExamTest {
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    private val server get() = backend.server

    /** Taps the first row of a picker's list, then its confirm button. */
    private fun chooseFirst(picker: android.app.Activity, listId: Int) {
        // List ids differ from picker to picker, so the caller passes the one to use.
        val list = picker.findViewById<RecyclerView>(listId)
        // itemCount falls back to 0 while the list has no adapter yet.
        Screens.idleUntil("the choices") { (list.adapter?.itemCount ?: 0) > 0 }
        Screens.row(list, 0).performClick()
        picker.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    private fun examList(position: Int): RecyclerView {
        // A new screen is opened on every call, so a later call sees the store as it is at that
        // moment.
        val screen = TestHost.open(PhysicalExamActivity::class.java) { PhysicalExamActivity.start(it) }
        // Pages are taken by their index in the screen's fragment manager.
        val page = screen.supportFragmentManager.fragments.filterIsInstance<Fragment>()[position]
        return page.requireView().findViewById(R.id.physical_exam_list)
    }

    @Test
    fun anExamForTwoClassesIsListedPerClassRenamedAndScoredForItsStudents() {
        val form = TestHost.open(AddExamActivity::class.java) { AddExamActivity.start(it) }
        val rows = form.findViewById<RecyclerView>(R.id.new_job_list)
        // row 0 of the list is the mode switch; an exam has a type row after its name
        Screens.row(rows, 0).findViewById<RadioButton>(R.id.rb_exam).performClick()
        val classes = Screens.pick(form, rows, 1, SelectClassActivity::class.java)
        val classList = classes.findViewById<RecyclerView>(R.id.class_list)
        // Two classes are offered, and both are selected.
        Screens.idleUntil("the classes") { (classList.adapter?.itemCount ?: 0) == 2 }
        Screens.row(classList, 0).performClick()
        Screens.row(classList, 1).performClick()
        classes.findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.pick(form, rows, 2, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Morning skipping")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // Rows 3 to 6 set the exam type, the sport, the duration and the standard; the three
        // choosers take their first entry, and the duration is typed as 1.
        chooseFirst(Screens.pick(form, rows, 3, ExamTypeActivity::class.java), R.id.test_type_list)
        chooseFirst(Screens.pick(form, rows, 4, PhysicalFitnessActivity::class.java), R.id.physical_fitness_list)
        Screens.pick(form, rows, 5, TrainingTimeActivity::class.java).run {
            findViewById<EditText>(R.id.duration_et).setText("1")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        chooseFirst(Screens.pick(form, rows, 6, SelectStandardActivity::class.java), R.id.test_type_list)
        // Row 7 holds the save button.
        Screens.row(rows, 7).findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.idleUntil("the saved exam") { form.isFinishing }
        // one exam for each class, with that class's students
        val exams = server.store().all("exams")
        // Reads an exam's students array as a list of strings.
        val studentIds = { exam: JsonObject -> (exam.get("students") as JsonArray).map { it.asString } }
        // Two records are expected: the first class's students 1 and 2, and the second class's
        // student 3.
        assertEquals(listOf(listOf("1", "2"), listOf("3")), exams.map(studentIds))
        assertEquals(listOf("1", "1"), exams.map { it.get("type").asString })

        val list = examList(0)
        Screens.idleUntil("the list") { (list.adapter as PhysicalExamAdapter).data.size == 2 }
        // The list shows the second record first, so row 0 is Class 2 and row 1, Class 1, is
        // exams[0].
        assertEquals(listOf("Grade 1Class 2", "Grade 1Class 1"), (0..1).map { Screens.row(list, it).findViewById<TextView>(R.id.class_name_tv).text.toString() })
        Screens.row(list, 1).findViewById<TextView>(R.id.edit_tv).performClick()
        // list.context is the hosting activity, whose started intents Screens.next reads.
        val rename = Screens.next(list.context as android.app.Activity, EditExamActivity::class.java)
        assertEquals("Morning skipping", rename.findViewById<EditText>(R.id.exam_name_et).text.toString())
        rename.findViewById<EditText>(R.id.exam_name_et).setText("Class 1 skipping")
        rename.findViewById<Button>(R.id.btn_save).performClick()
        Screens.idleUntil("the renamed exam") { rename.isFinishing }
        // Renaming changes only the name; the type and the students stay the same.
        assertEquals(listOf("Class 1 skipping", "1"), listOf(exams[0].get("name").asString, exams[0].get("type").asString))
        assertEquals(listOf("1", "2"), studentIds(exams[0]))

        val again = examList(0)
        // getOrNull keeps the wait from throwing while the reloaded list has fewer than two rows.
        Screens.idleUntil("the renamed exam's row") { (again.adapter as PhysicalExamAdapter).data.getOrNull(1)?.name == "Class 1 skipping" }
        Screens.row(again, 1).findViewById<TextView>(R.id.edit_tv).performClick()
        val edit = Screens.next(again.context as android.app.Activity, EditExamActivity::class.java)
        edit.findViewById<Button>(R.id.btn_input_data).performClick()
        // The grade screen is started some time after the tap, so the test waits for a started
        // activity before building it.
        Screens.idleUntil("the grade screen") { shadowOf(edit).peekNextStartedActivity() != null }

        val grades = Screens.next(edit, InputStudentGradeActivity::class.java)
        val students = grades.findViewById<RecyclerView>(R.id.rv)
        // Class 1's exam has two students.
        Screens.idleUntil("the students") { (students.adapter?.itemCount ?: 0) == 2 }
        // A long press on a student row opens the InputGradeDialog.
        Screens.row(students, 0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as InputGradeDialog
        val fields = dialog.findViewById<LinearLayout>(com.obvera.commonui.R.id.ll_con)
        // Every field in the dialog is given 120.
        for (i in 0 until fields.childCount) fields.getChildAt(i).findViewById<EditText>(R.id.score_et).setText("120")
        // Cancel is tapped before confirm, and the test still expects confirm to upload the score
        // and close the dialog.
        dialog.findViewById<TextView>(com.obvera.commonui.R.id.tv_cancel).performClick()
        dialog.findViewById<TextView>(com.obvera.commonui.R.id.tv_confirm).performClick()
        Screens.idleUntil("the uploaded score") { !dialog.isShowing }
        val result = server.store().all("examResults")[0]
        // The result belongs to exams[0], and its first data entry is the 120 typed above.
        assertEquals(exams[0].get("id").asInt, result.get("examId").asInt)
        assertEquals("120", (result.get("dataList") as JsonArray)[0].asJsonObject.get("data").asString)
        // the row shows the latest round and its score: each result's share of its target's range, out of 100
        Screens.idleUntil("the grade row") { Screens.row(students, 0).findViewById<TextView>(R.id.tv_value).text.toString() == "120" }
        assertEquals("30.0分", Screens.row(students, 0).findViewById<TextView>(R.id.tv_grade).text.toString())
    }

    @Test
    fun aStartedExamIsEndedAndANewOneDeletedThenTheGradesAreShown() {
        // Seeds a bare exam with the given status and with no classes or students.
        fun exam(name: String, status: Int) = server.store().insert("exams", JsonObject().apply {
            addProperty("createId", 1); addProperty("status", status); addProperty("name", name); addProperty("motionCategory", "1")
            addProperty("createDate", System.currentTimeMillis() / 1000); add("classes", JsonArray()); add("students", JsonArray())
        })
        val fresh = exam("Relay", 1)
        val started = exam("Long jump", 2)
        val created = examList(0)
        // fragments[1] belongs to the same screen as the created list.
        val running = (created.context as PhysicalExamActivity).supportFragmentManager.fragments[1].requireView()
            .findViewById<RecyclerView>(R.id.physical_exam_list)
        // The status 1 exam appears on page 0, and the status 2 exam on page 1.
        Screens.idleUntil("the lists") {
            (created.adapter as PhysicalExamAdapter).data.size == 1 && (running.adapter as PhysicalExamAdapter).data.size == 1
        }
        // Ending takes the exam off page 1 and sets its stored status to 3.
        Screens.row(running, 0).findViewById<TextView>(R.id.end_tv).performClick()
        Screens.idleUntil("the end") { (running.adapter as PhysicalExamAdapter).data.isEmpty() }
        assertEquals(3, started.get("status").asInt)

        // Deleting asks first; after the confirm, byId returns null for that id.
        Screens.row(created, 0).findViewById<ImageView>(R.id.delete_img).performClick()
        Screens.confirmPrompt()
        Screens.idleUntil("the deletion") { (created.adapter as PhysicalExamAdapter).data.isEmpty() }
        assertNull(server.store().byId("exams", fresh.get("id").asLong))

        // Page 2 lists the exam that was just ended.
        val ended = examList(2)
        Screens.idleUntil("the ended exam") { (ended.adapter as PhysicalExamAdapter).data.size == 1 }
        val row = Screens.row(ended, 0).findViewById<TextView>(R.id.edit_tv)
        // An ended exam's action text is the view_grades string.
        assertEquals(ended.context.getString(R.string.view_grades), row.text.toString())
        row.performClick()
        // Tapping it starts WebActivity with type 5 and the exam's id as a string extra.
        val grades = shadowOf(ended.context as android.app.Activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, grades.component!!.className)
        assertEquals(5, grades.getIntExtra("type", 0))
        assertEquals(started.get("id").asString, grades.getStringExtra("id"))
    }

    @Test
    fun theScorePagesComeBackWithTheirListsWhenThePhoneTurns() {
        // TestHost.turned gives back the score screen after the turn.
        val scores = TestHost.turned(BootDeviceActivity::class.java) { BootDeviceActivity.start(it) }
        val notObtained = scores.supportFragmentManager.fragments[1].requireView().findViewById<RecyclerView>(R.id.score_list)
        // The second page's list is still filled after the turn, and every item on it has status
        // "2".
        assertEquals(setOf("2"), (notObtained.adapter as ScoreAdapter).data.map { it.status }.toSet())
    }

    @Test
    fun aMatchLosesOneOfItsStudentsAndIsSaved() {
        // Seeds a match with motionCategory "3", students 1 and 2, and no classes.
        val match = server.store().insert("exams", JsonObject().apply {
            addProperty("createId", 1); addProperty("status", 1); addProperty("name", "Skipping cup"); addProperty("motionCategory", "3")
            addProperty("motionId", "1"); addProperty("motionName", "Rope skipping"); addProperty("duration", "1"); addProperty("round", "1")
            addProperty("standardId", "1"); addProperty("standardName", "National student fitness standard"); addProperty("schoolId", "1")
            addProperty("createDate", System.currentTimeMillis() / 1000); add("classes", JsonArray())
            add("students", JsonArray().apply { add("1"); add("2") })
        })
        val list = examList(0)
        Screens.idleUntil("the list") { (list.adapter as PhysicalExamAdapter).data.size == 1 }
        // Tapping the row itself starts EditExamActivity; the controller is kept for its lifecycle
        // steps below.
        Screens.row(list, 0).performClick()
        val screen = list.context as android.app.Activity
        val editing = Robolectric.buildActivity(EditExamActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        val edit = editing.get()
        // match_student_tv shows the number of students, 2.
        Screens.idleUntil("the match's students") { edit.findViewById<TextView>(R.id.match_student_tv).text.toString() == "2" }

        edit.findViewById<android.view.View>(R.id.match_student_layout).performClick()
        val people = Screens.next(edit, MatchPeopleActivity::class.java)
        val cards = people.findViewById<RecyclerView>(R.id.add_test_list)
        Screens.idleUntil("the cards") { (cards.adapter?.itemCount ?: 0) == 2 }
        // The first card's cancel removes student 1.
        Screens.row(cards, 0).findViewById<android.view.View>(R.id.iv_cancel).performClick()
        // The title bar's right text confirms the choice, and the edit screen then shows the new
        // count of 1.
        people.findViewById<TextView>(com.obvera.commonutils.R.id.base_right_title).performClick()
        assertEquals("1", edit.findViewById<TextView>(R.id.match_student_tv).text.toString())

        edit.findViewById<Button>(R.id.btn_save).performClick()
        // Saving finishes the screen, which is then paused, stopped and destroyed before the store
        // is checked.
        Screens.idleUntil("the saved match") { edit.isFinishing }
        editing.pause().stop().destroy()
        // Only student 2 remains in the stored match.
        assertEquals(listOf("2"), (match.get("students") as JsonArray).map { it.asString })
    }

    @Test
    fun pullingTheDeviceScoresToRefreshEndsTheSpinner() {
        val scores = TestHost.open(BootDeviceActivity::class.java) { BootDeviceActivity.start(it) }
        val swipe = scores.supportFragmentManager.fragments[0].requireView().findViewById<SwipeRefreshLayout>(R.id.score_swipe)
        // The spinner is turned on by hand, as a pull would do.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The private mListener is called through reflection, and the spinner is checked right
        // after with no wait, so the refresh handler must turn it off within the work that runs
        // before onRefresh returns.
        assertFalse(swipe.isRefreshing)
    }
}
