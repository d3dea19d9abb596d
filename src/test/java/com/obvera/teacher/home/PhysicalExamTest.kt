package com.obvera.teacher.home

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import com.obvera.commonui.dialog.InputGradeDialog
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import com.obvera.teacher.home.exam.AddExamActivity
import com.obvera.teacher.home.exam.EditExamActivity
import com.obvera.teacher.home.exam.InputStudentGradeActivity
import com.obvera.teacher.home.exam.PhysicalExamActivity
import com.obvera.teacher.home.exam.PhysicalExamAdapter
import com.obvera.teacher.home.exam.SelectStandardActivity
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.TrainingTimeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhysicalExamTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestHost.startBackend()
        TestHost.signIn("13800000001", "teacher123")
    }

    @After
    fun tearDown() = server.stop()

    /** Taps the first row of a picker's list, then its confirm button. */
    private fun chooseFirst(picker: android.app.Activity, listId: Int) {
        val list = picker.findViewById<RecyclerView>(listId)
        Screens.idleUntil("the choices") { (list.adapter?.itemCount ?: 0) > 0 }
        Screens.row(list, 0).performClick()
        picker.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    private fun examList(position: Int): RecyclerView {
        val screen = TestHost.open(PhysicalExamActivity::class.java) { PhysicalExamActivity.start(it) }
        val page = screen.supportFragmentManager.fragments.filterIsInstance<Fragment>()[position]
        return page.requireView().findViewById(R.id.physical_exam_list)
    }

    @Test
    fun aTrainingIsCreatedAndScoresAreEnteredForItsStudents() {
        val form = TestHost.open(AddExamActivity::class.java) { AddExamActivity.start(it) }
        val rows = form.findViewById<RecyclerView>(R.id.new_job_list)
        // row 0 of the list is the mode switch; training is the default mode
        chooseFirst(Screens.pick(form, rows, 1, SelectClassActivity::class.java), R.id.class_list)
        Screens.pick(form, rows, 2, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Morning skipping")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        chooseFirst(Screens.pick(form, rows, 3, PhysicalFitnessActivity::class.java), R.id.physical_fitness_list)
        Screens.pick(form, rows, 4, TrainingTimeActivity::class.java).run {
            findViewById<EditText>(R.id.duration_et).setText("1")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        chooseFirst(Screens.pick(form, rows, 5, SelectStandardActivity::class.java), R.id.test_type_list)
        Screens.row(rows, 6).findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.idleUntil("the saved training") { form.isFinishing }
        val exam = server.store().all("exams")[0]
        assertEquals("Morning skipping", exam.get("name").asString)
        assertEquals("2", exam.get("motionCategory").asString)

        val list = examList(0)
        Screens.idleUntil("the list") { (list.adapter as PhysicalExamAdapter).data.size == 1 }
        Screens.row(list, 0).findViewById<TextView>(R.id.edit_tv).performClick()
        val edit = Screens.next(list.context as android.app.Activity, EditExamActivity::class.java)
        assertEquals("Morning skipping", edit.findViewById<EditText>(R.id.exam_name_et).text.toString())
        edit.findViewById<Button>(R.id.btn_input_data).performClick()
        Screens.idleUntil("the grade screen") { shadowOf(edit).peekNextStartedActivity() != null }

        val grades = Screens.next(edit, InputStudentGradeActivity::class.java)
        val students = grades.findViewById<RecyclerView>(R.id.rv)
        Screens.idleUntil("the students") { (students.adapter?.itemCount ?: 0) > 0 }
        Screens.row(students, 0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as InputGradeDialog
        val fields = dialog.findViewById<LinearLayout>(com.obvera.commonui.R.id.ll_con)
        for (i in 0 until fields.childCount) fields.getChildAt(i).findViewById<EditText>(R.id.score_et).setText("120")
        dialog.findViewById<TextView>(com.obvera.commonui.R.id.tv_cancel).performClick()
        dialog.findViewById<TextView>(com.obvera.commonui.R.id.tv_confirm).performClick()
        Screens.idleUntil("the uploaded score") { !dialog.isShowing }
        val result = server.store().all("examResults")[0]
        assertEquals("120", (result.get("dataList") as JsonArray)[0].asJsonObject.get("data").asString)
    }
}
