/*
 * Robolectric tests of homework for the parent's student. In the first, a rope-skipping homework
 * is found in the first tab, opened, and its result handed in by hand. In the second, an ended
 * information task with no answers shows only its targets. setUp seeds the sportTasks record
 * before each test and keeps the object insert returns; its id is matched against the saved
 * record. The second test seeds its own infoTasks record and watches the screen's HomeViewModel to
 * know when the answers have loaded.
 */
package com.obvera.parent

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvera.commonui.TestHost
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.common.ContentDetailActivity
import com.obvera.parent.home.common.ContentDetailAdapter
import com.obvera.parent.home.common.EnterActivity
import com.obvera.parent.home.mywork.SportWorkAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeworkTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server
    /**
     * Filled by setUp before each test; its id is later compared with the record's taskId.
     */
    private lateinit var homework: JsonObject

    @Before
    fun setUp() {
        // A rope-skipping homework the teacher published to Wang Xiaoming's class.
        homework = server.store().insert("sportTasks", JsonParser.parseString(
            """{"createId": 1, "status": 2, "classId": "1", "schoolId": "1", "name": "Evening skipping", "motionId": "1",
               "motionName": "Rope skipping", "duration": 10, "workRequire": "Skip for ten minutes", "startDate": 1767225600,
               "endDate": 4102444800, "createDate": 0, "planTargetlList": [{"id": 1, "name": "Count", "unit": "times", "data": "100"},
               {"id": 2, "name": "Duration", "unit": "s", "data": "60"}]}""").asJsonObject)
    }

    @Test
    fun aHomeworkIsOpenedFromTheListAndItsResultHandedIn() {
        val tabs = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 2) }
        TestHost.idleUntil("the homework tabs") { tabs.supportFragmentManager.fragments.isNotEmpty() }
        // The first AllTabFragment holds the undone homework.
        val undone = tabs.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>().first()
        val list = undone.requireView().findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the homework") { (list.adapter as SportWorkAdapter).data.size == 1 }
        assertEquals("Evening skipping", (list.adapter as SportWorkAdapter).data[0].name)
        // the dates as text, though the teacher's homework keeps them in seconds
        val start = CalendarUtils.s2Date(1767225600, "yyyy-MM-dd HH:mm:ss")
        assertEquals(start, ParentHost.row(list, 0).findViewById<TextView>(R.id.tv_starttime).text.toString())

        ParentHost.row(list, 0).performClick()
        val detail = ParentHost.next(tabs, ContentDetailActivity::class.java)
        val rows = detail.findViewById<RecyclerView>(R.id.rv_detail).adapter as ContentDetailAdapter
        TestHost.idleUntil("the homework's detail") { rows.data.isNotEmpty() }
        // Detail rows are looked up by their label, so the checks don't depend on row order.
        assertEquals("Skip for ten minutes", rows.data.first { it.name == detail.getString(R.string.work_requirements) }.data)
        assertEquals(start, rows.data.first { it.name == detail.getString(R.string.starting_time) }.data)

        detail.findViewById<TextView>(R.id.tv_button).performClick()
        val choice = ParentHost.next(detail, EnterActivity::class.java)
        // No tap is made on the choice screen; the entry screen is expected straight after it.
        val entry = ParentHost.next(choice, CommonEnterActivity::class.java)
        val targets = ParentHost.targets(entry, 2)
        // Only target 0 changes, to 130, while target 1 stays at the planned 60.
        ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).setText("130")
        entry.findViewById<EditText>(R.id.et_remark).setText("Done twice")
        entry.findViewById<Button>(R.id.btn_save).performClick()

        TestHost.idleUntil("the record") { server.store().all("taskRecords").isNotEmpty() }
        // Exactly one record must exist, for this homework's id and student 1.
        val record = server.store().all("taskRecords").single()
        assertEquals(homework.get("id").asInt, record.get("taskId").asInt)
        assertEquals(1, record.get("studentId").asInt)
        val entered = record.getAsJsonArray("motionTargetList")
        assertEquals("130", entered[0].asJsonObject.get("data").asString)
        // A target left as given keeps its value.
        assertEquals("60", entered[1].asJsonObject.get("data").asString)
        assertEquals("Done twice", record.get("remark").asString)
    }

    @Test
    fun anEndedTaskNoStudentAnsweredShowsItsTargetsAndNoResult() {
        val task = server.store().insert("infoTasks", JsonParser.parseString(
            """{"createId": 1, "schoolId": "1", "status": "3", "classId": "1", "gradeId": "1", "name": "Weekend skipping",
               "remark": "Skip with your family", "startDate": "2020-01-01 00:00:00", "endDate": "2020-01-31 23:59:59",
               "taskTarget": "Count100times", "taskType": "1", "createDate": "2020-01-01 08:00:00"}""").asJsonObject)
        // The detail is opened for the task's id with status 3, the same status the seeded task
        // holds as "3".
        val detail = TestHost.open(ContentDetailActivity::class.java) { ContentDetailActivity.start(it, 3, task.get("id").asInt, status = 3) }
        // A ViewModelProvider with the detail as owner returns the HomeViewModel kept in that
        // screen's store for this class. Its getUserDetailsResult becomes non-null once the
        // answers load.
        val answers = ViewModelProvider(detail, ParentViewModelFactory(detail))[HomeViewModel::class.java].getUserDetailsResult
        TestHost.idleUntil("the answers") { answers.value != null }
        val results = detail.findViewById<RecyclerView>(R.id.rv_work_completed).adapter as ContentDetailAdapter
        // With no answers, the completed list shows only the task's target text.
        assertEquals(listOf("Count100times"), results.data.map { it.data })
    }
}
