package com.obvera.parent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.common.EnterActivity
import com.obvera.parent.home.common.ReplyTaskActivity
import com.obvera.parent.home.mytask.MyTaskAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskReplyTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParentHost.startBackend()
        ParentHost.signIn()
    }

    @After
    fun tearDown() = server.stop()

    private fun tasks(screen: AllTabActivity, status: Int): RecyclerView {
        TestHost.idleUntil("the task tabs") { screen.supportFragmentManager.fragments.any { it is AllTabFragment && it.status == status } }
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>().first { it.status == status }
        return tab.requireView().findViewById(R.id.common_list)
    }

    @Test
    fun aParentRepliesToAClassTaskWithAPhoto() {
        // A rope-skipping task the teacher published to Wang Xiaoming's class, its targets as the teacher's text.
        val task = server.store().insert("infoTasks", JsonParser.parseString(
            """{"createId": 1, "schoolId": "1", "status": "1", "classId": "1", "gradeId": "1", "name": "Weekend skipping",
               "remark": "Skip with your family", "startDate": "2020-01-01 00:00:00", "endDate": "2100-12-31 23:59:59",
               "taskTarget": "Count100times,Duration60s", "taskType": "1", "createDate": "2020-01-01 08:00:00"}""").asJsonObject)
        val screen = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 3) }
        val doing = tasks(screen, 2)
        TestHost.idleUntil("the task") { (doing.adapter as MyTaskAdapter).data.size == 1 }
        ParentHost.row(doing, 0).findViewById<TextView>(R.id.tv_button).performClick()
        val reply = ParentHost.next(screen, ReplyTaskActivity::class.java)
        TestHost.idleUntil("the task's targets") {
            ViewModelProvider(reply, ParentViewModelFactory(reply))[HomeViewModel::class.java].taskInfoFindByIdResult.value != null
        }

        // The targets are filled in on the entry screen and handed back to the reply.
        reply.findViewById<TextView>(R.id.tv_enter_index).performClick()
        val choice = ParentHost.next(reply, EnterActivity::class.java)
        val entry = ParentHost.next(choice, CommonEnterActivity::class.java)
        val targets = entry.findViewById<RecyclerView>(R.id.rv_target)
        TestHost.idleUntil("the targets") { targets.adapter!!.itemCount == 2 }
        ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).setText("120")
        ParentHost.row(targets, 1).findViewById<EditText>(R.id.et_target).setText("60")
        entry.findViewById<Button>(R.id.btn_save).performClick()
        assertEquals("Count120times，Duration60s", reply.findViewById<TextView>(R.id.tv_index_content).text.toString())

        // A photo from the album through the add tile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val grid = reply.findViewById<RecyclerView>(R.id.rv_picture)
        ParentHost.row(grid, 0).performClick()
        TestHost.popup().findViewById<TextView>(com.obvera.commonutils.R.id.from_library_btn).performClick()
        val album = shadowOf(reply).nextStartedActivityForResult
        val photo = File(reply.filesDir, "skipping.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(reply).receiveResult(album.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(photo.path)))
        TestHost.idleUntil("the photo") { grid.adapter!!.itemCount == 2 }
        reply.findViewById<EditText>(R.id.et_completion_status).setText("Skipped together")
        reply.findViewById<Button>(R.id.btn_save).performClick()

        TestHost.idleUntil("the reply") { reply.isFinishing }
        val record = server.store().all("infoTaskRecords").single()
        assertEquals(task.get("id").asInt, record.get("taskId").asInt)
        assertEquals(1, record.get("studentId").asInt)
        assertEquals("Skipped together", record.get("remark").asString)
        assertTrue(record.get("image").asString, record.get("image").asString.matches(Regex(".*/[0-9a-f]{32}\\.jpg")))
        assertEquals("120", record.getAsJsonArray("motionTargetList")[0].asJsonObject.get("data").asString)

        // The replied task is listed as completed.
        val completed = tasks(TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 3) }, 3)
        TestHost.idleUntil("the completed task") { (completed.adapter as MyTaskAdapter).data.size == 1 }
        assertEquals("Weekend skipping", ParentHost.row(completed, 0).findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
