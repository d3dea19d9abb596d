/*
 * Runs the teacher's task screens under Robolectric against the rule's backend, from writing a
 * task row by row in NewTaskActivity to publishing, editing and withdrawing it on
 * TaskManageActivity's pages. Picker screens open through Screens.pick and hand their values back
 * to the form, and the server's "infoTasks" records are checked after each save. Media steps are
 * run by hand: permissions are granted, popup buttons are tapped, and album or camera results are
 * fed back through Robolectric shadows, with real files written where the activity expects them.
 * An event-bus subscriber catches the details screen's result, and a calendar test sends a picked
 * day back to the work-time screen through the activity-result path.
 */
package com.obvera.teacher.home

import android.app.Activity
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.VideoPreviewActivity
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.network.bean.TaskDetailsResult
import org.greenrobot.eventbus.Subscribe
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.teacher.home.job.CalendarSelectActivity
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.task.NewTaskActivity
import com.obvera.teacher.home.task.NewTaskDetailsActivity
import com.obvera.teacher.home.task.TargetActivity
import com.obvera.teacher.home.task.TaskManageActivity
import com.obvera.teacher.home.task.TaskManageAdapter
import com.obvera.teacher.home.task.EditTaskActivity
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TaskManageTest {
    /**
     * The rule gives each test a backend, and the annotation goes on the getter so that JUnit 4
     * finds a public accessor.
     */
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    /**
     * This getter goes back to the rule on each access, so it never holds a server of its own.
     */
    private val server get() = backend.server

    /**
     * Waits until the picker's list has at least one row, with a missing adapter counted as none,
     * then selects row 0 and confirms.
     */
    private fun chooseFirst(picker: Activity, listId: Int) {
        val list = picker.findViewById<RecyclerView>(listId)
        Screens.idleUntil("the choices") { (list.adapter?.itemCount ?: 0) > 0 }
        Screens.row(list, 0).performClick()
        picker.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    /** Adds a photo from the album through the add tile and the camera window. */
    private fun addPhoto(details: Activity) {
        // The permissions are granted on the application's shadow before the add tile is tapped,
        // because the tile leads to the camera and album choices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val grid = details.findViewById<RecyclerView>(R.id.task_detail_list)
        // Row 0 of the grid is the add tile, and its popup's library button starts the album for a
        // result.
        Screens.row(grid, 0).performClick()
        TestHost.popup().findViewById<View>(com.obvera.commonutils.R.id.from_library_btn).performClick()
        val album = shadowOf(details).nextStartedActivityForResult
        // An 8 by 8 bitmap is saved as JPEG at quality 90, so the path sent back below points to a
        // real file that can be decoded.
        val photo = File(details.filesDir, "skipping.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result is matched to the album's own request intent, and the chosen path goes in the
        // selectItems string list.
        shadowOf(details).receiveResult(album.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(photo.path)))
        // A count of two means the grid shows the add tile and the new photo.
        Screens.idleUntil("the photo") { grid.adapter!!.itemCount == 2 }
    }

    @Test
    fun aTaskWrittenThroughItsPickersIsSavedListedAndPublished() {
        val form = TestHost.open(NewTaskActivity::class.java) { NewTaskActivity.start(it) }
        // Rows by position: 0 name, 1 fitness item, 2 details, 3 targets, 4 class, 5 and 6 the two
        // dates, and 7 the buttons.
        val rows = form.findViewById<RecyclerView>(R.id.new_task_list)
        Screens.pick(form, rows, 0, JobNameActivity::class.java).run {
            findViewById<EditText>(R.id.job_name_et).setText("Weekend skipping")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        chooseFirst(Screens.pick(form, rows, 1, PhysicalFitnessActivity::class.java), R.id.physical_fitness_list)
        Screens.pick(form, rows, 2, NewTaskDetailsActivity::class.java).run {
            findViewById<EditText>(R.id.task_detail_et).setText("Skip with your family")
            addPhoto(this)
            findViewById<Button>(R.id.btn_confirm).performClick()
            // The confirm first uploads the photo, and the details screen closes only afterwards,
            // so waiting for isFinishing also waits out the upload.
            Screens.idleUntil("the uploaded photo") { isFinishing }
        }
        val targets = Screens.pick(form, rows, 3, TargetActivity::class.java)
        val fields = targets.findViewById<LinearLayout>(R.id.score_layout)
        // The target fields are added to score_layout only after they have loaded, so the loop
        // below would see none if it ran earlier.
        Screens.idleUntil("the targets") { fields.childCount > 0 }
        // Every target field gets 50, and the seeded task in the next test uses the same target
        // value.
        for (i in 0 until fields.childCount) fields.getChildAt(i).findViewById<EditText>(R.id.score_et).setText("50")
        targets.findViewById<Button>(R.id.btn_confirm).performClick()
        chooseFirst(Screens.pick(form, rows, 4, SelectClassActivity::class.java), R.id.class_list)
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Rows 5 and 6 both open WorkTimeActivity, and both are set to today, so the task starts
        // and ends on the same day.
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
        // The stored image name must be 32 lowercase hex characters plus .jpg, which rules out the
        // local name skipping.jpg, and the message argument prints the actual value if the check
        // fails.
        assertTrue(task.get("image").asString, task.get("image").asString.matches(Regex(".*/[0-9a-f]{32}\\.jpg")))

        val screen = TestHost.open(TaskManageActivity::class.java) { TaskManageActivity.start(it) }
        val created = screen.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.task_manage_list)
        Screens.idleUntil("the list") { (created.adapter as TaskManageAdapter).data.size == 1 }
        // On a saved row this text leads to a prompt, and accepting it should set the status to
        // "1" and drop the task from the first page.
        Screens.row(created, 0).findViewById<TextView>(R.id.edit_assignment_tv).performClick()
        Screens.confirmPrompt()
        Screens.idleUntil("publishing") { task.get("status").asString == "1" }
        Screens.idleUntil("the list again") { (created.adapter as TaskManageAdapter).data.isEmpty() }
    }

    @Test
    fun aSavedTaskIsEditedAndPublishedThenWithdrawn() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Seeds a saved task with status "0" as a string, today's start and end, and a video,
        // which the edit below must keep.
        val task = server.store().insert("infoTasks", JsonObject().apply {
            addProperty("createId", 1); addProperty("schoolId", "1"); addProperty("status", "0"); addProperty("classId", "1")
            addProperty("gradeId", "1"); addProperty("name", "Weekend skipping"); addProperty("remark", "Skip with your family")
            addProperty("startDate", "$today 00:00:00"); addProperty("endDate", "$today 23:59:59"); addProperty("taskTarget", "50")
            addProperty("taskType", "1"); addProperty("createDate", "$today 08:00:00"); addProperty("video", "https://oss.example/skipping.mp4")
        })
        val screen = TestHost.open(TaskManageActivity::class.java) { TaskManageActivity.start(it) }
        // A local function that finds page i's list afresh on each call, so it always reads the
        // fragment's current view.
        fun page(i: Int) = screen.supportFragmentManager.fragments[i].requireView().findViewById<RecyclerView>(R.id.task_manage_list)
        val saved = page(0)
        Screens.idleUntil("the list") { (saved.adapter as TaskManageAdapter).data.size == 1 }
        Screens.row(saved, 0).performClick()
        // The edit screen is built from the intent that the row tap started, with the lifecycle
        // driven here and ended further down.
        val editing = Robolectric.buildActivity(EditTaskActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        val edit = editing.get()
        // The details field is filled from the seeded remark when the edit screen opens.
        assertEquals("Skip with your family", edit.findViewById<EditText>(R.id.task_details_et).text.toString())
        edit.findViewById<EditText>(R.id.task_name_et).setText("Weekend relay")
        // The single button both saves the new name and moves the status to "1", and both are
        // checked once the screen finishes.
        edit.findViewById<Button>(R.id.btn_save_and_publish).performClick()
        Screens.idleUntil("the saved task") { edit.isFinishing }
        assertEquals("Weekend relay", task.get("name").asString)
        assertEquals("1", task.get("status").asString)
        // saved without new media, it keeps its video
        assertEquals("https://oss.example/skipping.mp4", task.get("video").asString)
        // finished, it stops listening for the pickers' events, as Android destroys it
        editing.pause().stop().destroy()

        // it starts today, so it is listed as running
        val running = page(2)
        Screens.idleUntil("the running list") { (running.adapter as TaskManageAdapter).data.size == 1 }
        // Cancelling also asks for confirmation, and the test then waits for the stored status to
        // become "3".
        Screens.row(running, 0).findViewById<TextView>(R.id.cancel_tv).performClick()
        Screens.confirmPrompt()
        Screens.idleUntil("the withdrawal") { task.get("status").asString == "3" }
    }

    @Test
    fun theTaskPagesComeBackWithTheirListsWhenThePhoneTurns() {
        // Seeds a task with status "3" and a past date range, and the fourth page should list it
        // after the screen turns.
        server.store().insert("infoTasks", JsonObject().apply {
            addProperty("createId", 1); addProperty("schoolId", "1"); addProperty("status", "3"); addProperty("classId", "1")
            addProperty("gradeId", "1"); addProperty("name", "Weekend skipping"); addProperty("startDate", "2024-01-01 00:00:00")
            addProperty("endDate", "2024-01-01 23:59:59"); addProperty("createDate", "2024-01-01 08:00:00")
        })
        val screen = TestHost.turned(TaskManageActivity::class.java) { TaskManageActivity.start(it) }
        // Index 3 is the fourth page, read from the screen as TestHost.turned returns it.
        val ended = screen.supportFragmentManager.fragments[3].requireView().findViewById<RecyclerView>(R.id.task_manage_list)
        // The wait ends only when exactly one item with the seeded name is listed, because
        // singleOrNull is null for zero or several items.
        Screens.idleUntil("the ended task") { (ended.adapter as TaskManageAdapter).data.singleOrNull()?.name == "Weekend skipping" }
    }

    /** Keeps the task details the details screen sends back. */
    class DetailsCatcher {
        /**
         * Stays null until a TASK_DETAILS event arrives, and each later event of that type
         * replaces it.
         */
        var details: TaskDetailsResult? = null

        @Subscribe
        fun on(event: TeacherEvent) {
            // Events of other types are ignored, and an event of this type has to carry a
            // TaskDetailsResult because of the cast.
            if (event.type == TeacherEvent.TASK_DETAILS) details = event.`object` as TaskDetailsResult
        }
    }

    @Test
    fun aShotVideoIsPreviewedAndUploadedWithTheDetails() {
        // The details screen opens with three empty strings, so it starts with no text and no
        // media.
        val details = TestHost.open(NewTaskDetailsActivity::class.java) { NewTaskDetailsActivity.start(it, TaskDetailsResult("", "", "")) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // External storage is marked as mounted because the clip file is written into its
        // directory below.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Screens.row(details.findViewById(R.id.task_detail_list), 0).performClick()
        // The shoot button starts a video-capture request, and the next line checks that this is
        // the action on the request.
        TestHost.popup().findViewById<View>(com.obvera.commonutils.R.id.shoot_btn).performClick()
        val camera = shadowOf(details).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
        // the camera app records the clip into the file it was given
        val clip = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Acts as the camera app: it writes four bytes to the file named by the output URI's last
        // segment, in the bicycle folder of external storage.
        File(Environment.getExternalStorageDirectory(), "bicycle/" + clip.lastPathSegment).writeBytes(byteArrayOf(0, 0, 0, 24))
        // The result carries an empty intent, so the activity has to find the clip through the
        // output file it asked for.
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        val video = details.findViewById<View>(R.id.release_news_video_layout)
        // The video layout becomes visible only once the clip has been accepted.
        Screens.idleUntil("the clip") { video.visibility == View.VISIBLE }
        video.performClick()
        // Tapping the clip starts the preview, which is built by hand and torn down after its URI
        // has been checked.
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(details).nextStartedActivity).setup()
        val player = preview.get().findViewById<android.widget.VideoView>(com.obvera.commonutils.R.id.video_preview)
        // The player must be given the same URI that the capture request wrote to.
        assertEquals(clip.toString(), shadowOf(player).videoURIString)
        preview.pause().stop().destroy()

        val catcher = DetailsCatcher()
        // The catcher listens on the bus only for the confirm, and unregistering in finally takes
        // it off even when the wait times out.
        BusUtils.register(catcher)
        try {
            details.findViewById<EditText>(R.id.task_detail_et).setText("Watch how to skip")
            details.findViewById<Button>(R.id.btn_confirm).performClick()
            // The details arrive by event after the clip has been uploaded, so a non-null value
            // also means the upload finished.
            Screens.idleUntil("the uploaded clip") { catcher.details != null }
        } finally {
            BusUtils.unregister(catcher)
        }
        assertEquals("Watch how to skip", catcher.details!!.content)
        // The video name must be 32 hex characters plus .mp4, meaning a stored name rather than
        // the local clip name.
        assertTrue(catcher.details!!.video, catcher.details!!.video.matches(Regex(".*/[0-9a-f]{32}\\.mp4")))
        // No photo was added, so the image field stays as the screen was opened.
        assertEquals("", catcher.details!!.image)
    }

    @Test
    fun aDayTappedOnTheCalendarIsReturnedAfterTurningTheMonth() {
        val work = TestHost.open(WorkTimeActivity::class.java) { WorkTimeActivity.start(it, "", 2, 1) }
        work.findViewById<View>(R.id.calendar_btn).performClick()
        // The calendar button starts CalendarSelectActivity for a result, and the test builds that
        // activity from the request intent.
        val picker = shadowOf(work).nextStartedActivityForResult
        val calendar = Robolectric.buildActivity(CalendarSelectActivity::class.java, picker.intent).setup().get()
        val days = ArrayList<View>()
        // findViewsWithText finds every view whose text contains "20", so other cells or labels
        // can match as well.
        calendar.findViewById<View>(R.id.calendar).findViewsWithText(days, "20", View.FIND_VIEWS_WITH_TEXT)
        // Only the day cell whose tag is the Int 20 is kept, and single fails if there is none or
        // more than one.
        days.single { it.tag == 20 }.performClick()
        // The month moves forward after the tap, and the assertion still expects the current
        // month, so a tapped day stays chosen across the change.
        calendar.findViewById<View>(R.id.calendar_right_img).performClick()
        calendar.menuTv.performClick()
        // The calendar's result code and intent are handed to the work-time screen as though the
        // calendar had returned normally.
        shadowOf(work).receiveResult(picker.intent, shadowOf(calendar).resultCode, shadowOf(calendar).resultIntent)
        val now = CalendarUtils.getCurrentDate()
        // The expected text joins the first two entries of getCurrentDate with "20" using dashes,
        // so the field must format the month exactly as that array does.
        assertEquals("${now[0]}-${now[1]}-20", work.findViewById<EditText>(R.id.job_start_time_et).text.toString())
    }
}
