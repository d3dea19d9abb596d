package com.obvera.teacher.home

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.task.NewTaskActivity
import com.obvera.teacher.home.task.NewTaskDetailsActivity
import com.obvera.teacher.home.task.TargetActivity
import com.obvera.teacher.home.task.TaskManageActivity
import com.obvera.teacher.home.task.TaskManageAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TaskManageTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestHost.startBackend()
        TestHost.signIn("13800000001", "teacher123")
    }

    @After
    fun tearDown() = server.stop()

    private fun chooseFirst(picker: Activity, listId: Int) {
        val list = picker.findViewById<RecyclerView>(listId)
        Screens.idleUntil("the choices") { (list.adapter?.itemCount ?: 0) > 0 }
        Screens.row(list, 0).performClick()
        picker.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    @Test
    fun aTaskWrittenThroughItsPickersIsSavedListedAndPublished() {
        val form = TestHost.open(NewTaskActivity::class.java) { NewTaskActivity.start(it) }
        val rows = form.findViewById<RecyclerView>(R.id.new_task_list)
        Screens.pick(form, rows, 0, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Weekend skipping")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        chooseFirst(Screens.pick(form, rows, 1, PhysicalFitnessActivity::class.java), R.id.physical_fitness_list)
        Screens.pick(form, rows, 2, NewTaskDetailsActivity::class.java).run {
            findViewById<EditText>(R.id.task_detail_et).setText("Skip with your family")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        val targets = Screens.pick(form, rows, 3, TargetActivity::class.java)
        val fields = targets.findViewById<LinearLayout>(R.id.score_layout)
        Screens.idleUntil("the targets") { fields.childCount > 0 }
        for (i in 0 until fields.childCount) fields.getChildAt(i).findViewById<EditText>(R.id.score_et).setText("50")
        targets.findViewById<Button>(R.id.btn_confirm).performClick()
        chooseFirst(Screens.pick(form, rows, 4, SelectClassActivity::class.java), R.id.class_list)
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        for (position in 5..6) {
            Screens.pick(form, rows, position, WorkTimeActivity::class.java).run {
                findViewById<EditText>(R.id.job_start_time_et).setText(today)
                findViewById<Button>(R.id.btn_confirm).performClick()
            }
        }
        Screens.row(rows, 7).findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.idleUntil("the saved task") { form.isFinishing }
        val task = server.store().all("infoTasks")[0]
        assertEquals("Weekend skipping", task.get("name").asString)
        assertEquals("Skip with your family", task.get("remark").asString)
        assertEquals("1", task.get("classId").asString)

        val screen = TestHost.open(TaskManageActivity::class.java) { TaskManageActivity.start(it) }
        val created = screen.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.task_manage_list)
        Screens.idleUntil("the list") { (created.adapter as TaskManageAdapter).data.size == 1 }
        Screens.row(created, 0).findViewById<TextView>(R.id.edit_assignment_tv).performClick()
        Screens.confirmPrompt()
        Screens.idleUntil("publishing") { task.get("status").asString == "1" }
        Screens.idleUntil("the list again") { (created.adapter as TaskManageAdapter).data.isEmpty() }
    }
}
