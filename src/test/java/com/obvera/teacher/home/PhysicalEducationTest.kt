/*
 * Tests the teacher's physical-education homework screens against the TestHost backend. One test
 * fills in the new homework form row by row through its picker screens and saves it. It then finds
 * the homework on the first list page and publishes it. The other test seeds an unpublished
 * homework, renames it, and saves and publishes it in one step. Each picker is opened with
 * Screens.pick, which taps a form row and builds the activity that row started. Results are
 * checked on the store's sportTasks records and on the list adapters.
 */
package com.obvera.teacher.home

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.NewJobActivity
import com.obvera.teacher.home.job.PhysicalEducationActivity
import com.obvera.teacher.home.job.PhysicalEducationAdapter
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.PhysicalFitnessAdapter
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.SelectClassAdapter
import com.obvera.teacher.home.job.TrainingTimeActivity
import com.obvera.teacher.home.job.WorkRequirementsActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.task.TargetActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obvera.teacher.home.job.EditJobActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PhysicalEducationTest {
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    private val server get() = backend.server

    @Test
    fun aNewHomeworkIsSavedFromItsPickersThenListedAndPublished() {
        val form = TestHost.open(NewJobActivity::class.java) { NewJobActivity.start(it) }
        val rows = form.findViewById<RecyclerView>(R.id.new_job_list)

        // Row 0 opens the sport picker; its first sport is chosen and confirmed.
        val sports = Screens.pick(form, rows, 0, PhysicalFitnessActivity::class.java)
        val sportList = sports.findViewById<RecyclerView>(R.id.physical_fitness_list)
        Screens.idleUntil("the sports") { (sportList.adapter as PhysicalFitnessAdapter).data.isNotEmpty() }
        Screens.row(sportList, 0).performClick()
        sports.findViewById<Button>(R.id.btn_confirm).performClick()

        val targets = Screens.pick(form, rows, 1, TargetActivity::class.java)
        val fields = targets.findViewById<LinearLayout>(R.id.score_layout)
        // Target fields appear only after the picker loads, so the wait is for at least one of
        // them.
        Screens.idleUntil("the targets") { fields.childCount > 0 }
        // Every target field is given 100.
        for (i in 0 until fields.childCount) fields.getChildAt(i).findViewById<EditText>(R.id.score_et).setText("100")
        targets.findViewById<Button>(R.id.btn_confirm).performClick()

        // Row 2 takes the training duration as text, and it is stored as "20" below.
        Screens.pick(form, rows, 2, TrainingTimeActivity::class.java).run {
            findViewById<EditText>(R.id.duration_et).setText("20")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // Row 3 picks a class; the first one offered is stored with classId 1.
        val classes = Screens.pick(form, rows, 3, SelectClassActivity::class.java)
        val classList = classes.findViewById<RecyclerView>(R.id.class_list)
        Screens.idleUntil("the classes") { (classList.adapter as SelectClassAdapter).data.isNotEmpty() }
        Screens.row(classList, 0).performClick()
        classes.findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.pick(form, rows, 4, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Skip every day")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        Screens.pick(form, rows, 5, WorkRequirementsActivity::class.java).run {
            findViewById<EditText>(R.id.work_requirements_et).setText("100 skips after school")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // Dates are typed as yyyy-MM-dd, using today's date.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Rows 6 and 7 both open WorkTimeActivity, and both are given the same date.
        for (position in 6..7) {
            Screens.pick(form, rows, position, WorkTimeActivity::class.java).run {
                findViewById<EditText>(R.id.job_start_time_et).setText(today)
                findViewById<Button>(R.id.btn_confirm).performClick()
            }
        }
        // Row 8 is not a picker; its confirm button saves the whole form.
        Screens.row(rows, 8).findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.idleUntil("the saved homework") { form.isFinishing }
        val task = server.store().all("sportTasks")[0]
        assertEquals("Skip every day", task.get("name").asString)
        assertEquals("20", task.get("duration").asString)
        assertEquals(1, task.get("classId").asInt)

        val lists = TestHost.open(PhysicalEducationActivity::class.java) { PhysicalEducationActivity.start(it) }
        // fragments[0] of the list screen is the page the saved homework appears on before
        // publishing.
        val unpublished = lists.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.physical_education_list)
        Screens.idleUntil("the list") { (unpublished.adapter as PhysicalEducationAdapter).data.size == 1 }
        val row = Screens.row(unpublished, 0)
        assertEquals("Skip every day", row.findViewById<TextView>(R.id.work_name_tv).text.toString())
        // In this row, edit_assignment_tv publishes the homework once the prompt is confirmed.
        row.findViewById<TextView>(R.id.edit_assignment_tv).performClick()
        Screens.confirmPrompt()
        // A published homework leaves this list, and the stored status then reads 2.
        Screens.idleUntil("publishing") { (unpublished.adapter as PhysicalEducationAdapter).data.isEmpty() }
        assertEquals(2, task.get("status").asInt)
    }

    @Test
    fun anUnpublishedHomeworkIsEditedThenSavedAndPublished() {
        // Timestamps here are seconds since the epoch, and the end is 86400 seconds, one day,
        // after the start.
        val now = System.currentTimeMillis() / 1000
        val task = server.store().insert("sportTasks", JsonObject().apply {
            addProperty("createId", 1); addProperty("status", 1); addProperty("schoolId", "1"); addProperty("classId", "1")
            addProperty("gradeId", "1"); addProperty("name", "Skip every day"); addProperty("motionId", "8")
            addProperty("motionName", "Rope skipping"); addProperty("duration", "20"); addProperty("workRequire", "100 skips")
            addProperty("startDate", now); addProperty("endDate", now + 86400); addProperty("createDate", now)
            // planTargetlList holds one target, named Skips, with data 100 and an empty unit.
            add("planTargetlList", JsonArray().apply { add(JsonObject().apply { addProperty("name", "Skips"); addProperty("data", "100"); addProperty("unit", "") }) })
        })
        val lists = TestHost.open(PhysicalEducationActivity::class.java) { PhysicalEducationActivity.start(it) }
        val unpublished = lists.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.physical_education_list)
        Screens.idleUntil("the list") { (unpublished.adapter as PhysicalEducationAdapter).data.size == 1 }
        // Tapping the row itself, not its action text, starts EditJobActivity.
        Screens.row(unpublished, 0).performClick()
        // The controller is kept so the edit screen can be driven through its later lifecycle
        // steps.
        val editing = Robolectric.buildActivity(EditJobActivity::class.java, shadowOf(lists).nextStartedActivity).setup()
        val edit = editing.get()
        // The target name and its data are shown joined: "Skips" followed by "100".
        assertEquals("Skips100", edit.findViewById<TextView>(R.id.index_tv).text.toString())
        edit.findViewById<EditText>(R.id.job_name_et).setText("Skip twice a day")
        // One button both saves the new name and publishes the homework.
        edit.findViewById<Button>(R.id.btn_save_and_publish).performClick()
        Screens.idleUntil("the published homework") { edit.isFinishing }
        // The edit screen is paused, stopped and destroyed after it finishes, before the store and
        // the list are checked.
        editing.pause().stop().destroy()
        assertEquals("Skip twice a day", task.get("name").asString)
        assertEquals(2, task.get("status").asInt)
        // The list is expected to empty once the homework is published.
        Screens.idleUntil("the list again") { (unpublished.adapter as PhysicalEducationAdapter).data.isEmpty() }
    }
}
