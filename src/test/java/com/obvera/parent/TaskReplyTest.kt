/*
 * Drives a parent's reply to a class task from start to finish in Robolectric against the TestHost
 * backend. A task is seeded in the store, opened from the task tabs, given targets on the entry
 * screen, sent with a photo or a video, and the stored reply record is checked. openReply leaves
 * the reply screen ready, with targets filled in and storage permissions granted. pick feeds a
 * media path back as the album's result, and send saves the reply and returns the one stored
 * record. pick and send both act on the screen that openReply returns, so openReply runs first in
 * each test.
 */
package com.obvera.parent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvera.commonui.TestHost
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.common.EnterActivity
import com.obvera.parent.home.common.ReplyTaskActivity
import com.obvera.parent.home.mytask.MyTaskAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskReplyTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    private fun tasks(screen: AllTabActivity, status: Int): RecyclerView {
        // Waits until the tab fragment for this status exists, because first below throws
        // NoSuchElementException when nothing matches.
        TestHost.idleUntil("the task tabs") { screen.supportFragmentManager.fragments.any { it is AllTabFragment && it.status == status } }
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>().first { it.status == status }
        // requireView throws if the fragment has no view yet; the list returned is the tab's
        // common_list.
        return tab.requireView().findViewById(R.id.common_list)
    }

    /**
     * A rope-skipping task the teacher published to Wang Xiaoming's class, its targets as the teacher's text, opened to
     * reply, and the targets filled in on the entry screen, which hands them back to the reply.
     */
    private fun openReply(): ReplyTaskActivity {
        // The seeded task starts in 2020 and ends in 2100, so the current date falls inside it.
        // Its taskTarget holds two comma-separated targets, which matches the two entry rows
        // expected below.
        server.store().insert("infoTasks", JsonParser.parseString(
            """{"createId": 1, "schoolId": "1", "status": "1", "classId": "1", "gradeId": "1", "name": "Weekend skipping",
               "remark": "Skip with your family", "startDate": "2020-01-01 00:00:00", "endDate": "2100-12-31 23:59:59",
               "taskTarget": "Count100times,Skipping time60s", "taskType": "1", "createDate": "2020-01-01 08:00:00"}""").asJsonObject)
        val screen = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 3) }
        val doing = tasks(screen, 2)
        // One task was seeded, so the tab's adapter is expected to hold exactly one row.
        TestHost.idleUntil("the task") { (doing.adapter as MyTaskAdapter).data.size == 1 }
        ParentHost.row(doing, 0).findViewById<TextView>(R.id.tv_button).performClick()
        val reply = ParentHost.next(screen, ReplyTaskActivity::class.java)
        // ViewModelProvider with the reply activity as owner gives back the HomeViewModel already
        // stored for that activity, when the activity used the default key, so this waits for the
        // task details that screen requested.
        TestHost.idleUntil("the task's targets") {
            ViewModelProvider(reply, ParentViewModelFactory(reply))[HomeViewModel::class.java].taskInfoFindByIdResult.value != null
        }
        // The index row opens a chooser screen, and the chooser in turn starts the entry screen.
        reply.findViewById<TextView>(R.id.tv_enter_index).performClick()
        val choice = ParentHost.next(reply, EnterActivity::class.java)
        val entry = ParentHost.next(choice, CommonEnterActivity::class.java)
        val targets = ParentHost.targets(entry, 2)
        // Row 0 changes from the seeded 100 to 120, and row 1 keeps 60.
        ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).setText("120")
        ParentHost.row(targets, 1).findViewById<EditText>(R.id.et_target).setText("60")
        entry.findViewById<Button>(R.id.btn_save).performClick()
        // The reply shows the entered targets joined by a full-width comma, while the seeded
        // taskTarget used an ASCII one, so this checks the rebuilt text rather than the stored
        // original.
        assertEquals("Count120times，Skipping time60s", reply.findViewById<TextView>(R.id.tv_index_content).text.toString())
        // Grants both storage permissions on the application shadow before any media is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return reply
    }

    /** Says how it went and saves the reply; the record stored. */
    private fun send(reply: ReplyTaskActivity): JsonObject {
        reply.findViewById<EditText>(R.id.et_completion_status).setText("Skipped together")
        reply.findViewById<Button>(R.id.btn_save).performClick()
        // The reply screen finishing is taken as the sign that the save went through.
        TestHost.idleUntil("the reply") { reply.isFinishing }
        // single fails unless exactly one reply record was stored.
        return server.store().all("infoTaskRecords").single()
    }

    /** Picks the file from the album through the add tile. */
    private fun pick(reply: ReplyTaskActivity, file: File) {
        // Row 0 of the picture list is the add tile.
        ParentHost.row(reply.findViewById(R.id.rv_picture), 0).performClick()
        TestHost.popup().findViewById<TextView>(com.obvera.commonutils.R.id.from_library_btn).performClick()
        // The album is started for a result; its intent is kept so the result below can be matched
        // to that request.
        val album = shadowOf(reply).nextStartedActivityForResult
        // The result carries the picked file's path as a one-item selectItems string list.
        shadowOf(reply).receiveResult(album.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(file.path)))
    }

    @Test
    fun aParentRepliesToAClassTaskWithAPhoto() {
        val reply = openReply()
        val photo = File(reply.filesDir, "skipping.jpg")
        // An 8 by 8 bitmap written as JPEG gives a real image file in the app's files directory.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        pick(reply, photo)
        // Two items are expected: the picked photo plus the add tile.
        TestHost.idleUntil("the photo") { reply.findViewById<RecyclerView>(R.id.rv_picture).adapter!!.itemCount == 2 }
        val record = send(reply)
        // taskId must equal the id the store assigned to the seeded task.
        assertEquals(server.store().all("infoTasks").single().get("id").asInt, record.get("taskId").asInt)
        assertEquals(1, record.get("studentId").asInt)
        assertEquals("Skipped together", record.get("remark").asString)
        // The stored image path must end in 32 lowercase hex characters plus .jpg, so the upload
        // is not kept under the name skipping.jpg; the path itself is the assertion message.
        assertTrue(record.get("image").asString, record.get("image").asString.matches(Regex(".*/[0-9a-f]{32}\\.jpg")))
        // The first motion target carries the 120 typed on the entry screen.
        assertEquals("120", record.getAsJsonArray("motionTargetList")[0].asJsonObject.get("data").asString)

        // The replied task is listed as completed.
        val completed = tasks(TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 3) }, 3)
        TestHost.idleUntil("the completed task") { (completed.adapter as MyTaskAdapter).data.size == 1 }
        // A fresh task screen is read on its status 3 tab, which should hold only the replied
        // task.
        assertEquals("Weekend skipping", ParentHost.row(completed, 0).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun aParentRepliesToAClassTaskWithAVideo() {
        val reply = openReply()
        // External storage is marked mounted before the clip is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val clip = File(Environment.getExternalStorageDirectory(), "Movies/skipping.mp4")
        clip.parentFile!!.mkdirs()
        // The clip is only a few bytes long; the test checks the stored video name, not the file's
        // contents.
        clip.writeBytes(byteArrayOf(0, 0, 0, 24))
        pick(reply, clip)
        // The video view becomes visible once the picked clip is shown on the reply screen.
        TestHost.idleUntil("the clip") { reply.findViewById<View>(R.id.rv_video).visibility == View.VISIBLE }
        val video = send(reply).get("video").asString
        // The same naming rule as the photo applies: 32 lowercase hex characters, here followed by
        // .mp4.
        assertTrue(video, video.matches(Regex(".*/[0-9a-f]{32}\\.mp4")))
    }
}
