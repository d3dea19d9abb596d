package com.obvera.parent

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.expert.ExpertAddAdapter
import com.obvera.parent.home.myplan.EnterParaActivity
import com.obvera.parent.home.myplan.MyPlanAdapter
import com.obvera.parent.home.myplan.PlanAddActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlanTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParentHost.startBackend()
        ParentHost.signIn()
    }

    @After
    fun tearDown() = server.stop()

    /** One of the parent's own plans, starting the given number of days from now, with one exercise. */
    private fun plan(name: String, startInDays: Int): JsonObject {
        val start = System.currentTimeMillis() / 1000 + startInDays * 86400L
        val plan = server.store().insert("plans", JsonParser.parseString(
            """{"type": 2, "userId": 2, "studentId": 1, "name": "$name", "categoryType": 1, "motionId": 1, "motionName": "Rope skipping",
               "startDate": $start, "endDate": ${start + 13 * 86400L}, "startTime": "64800000", "endTime": "66600000", "week": "127",
               "workRequire": "Skip every evening.", "createDate": "2024-01-01 08:00:00",
               "planTargetVoList": [{"name": "Count", "data": "1000", "unit": "times", "targetId": "1"}]}""").asJsonObject)
        server.store().insert("planData", JsonParser.parseString(
            """{"planId": ${plan.get("id").asInt}, "entryName": "Warm-up skipping", "duration": "600000", "targetId": "1",
               "planTargetVoList": [{"name": "Count", "data": "100", "unit": "times", "targetId": "1"}]}""").asJsonObject)
        return plan
    }

    private fun list(tabs: AllTabActivity, tab: Int): RecyclerView {
        TestHost.idleUntil("the plan tabs") { tabs.supportFragmentManager.fragments.size == 3 }
        return tabs.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>()[tab].requireView().findViewById(R.id.common_list)
    }

    @Test
    fun aCreatedPlanIsRenamedSavedAndDeleted() {
        val plan = plan("Evening plan", 2)
        val tabs = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        val created = list(tabs, 0)
        TestHost.idleUntil("the created plan") { (created.adapter as MyPlanAdapter).data.size == 1 }
        ParentHost.row(created, 0).findViewById<TextView>(R.id.tv_button).performClick()

        val editor = ParentHost.next(tabs, PlanAddActivity::class.java)
        val rows = editor.findViewById<RecyclerView>(R.id.new_expert_list)
        TestHost.idleUntil("the plan") { (rows.adapter as ExpertAddAdapter).data.size == 8 }
        ParentHost.row(rows, 0).performClick()
        val name = ParentHost.next(editor, EnterParaActivity::class.java)
        name.findViewById<EditText>(R.id.school_name_et).setText("Morning plan")
        name.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals("Morning plan", (rows.adapter as ExpertAddAdapter).data[0].data)
        ParentHost.row(rows, 8).findViewById<Button>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the saved plan") { plan.get("name").asString == "Morning plan" }
        assertEquals("127", plan.get("week").asString)
        assertEquals(1, server.store().where("planData") { it.get("planId").asInt == plan.get("id").asInt }.size)

        val reopened = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        val again = list(reopened, 0)
        TestHost.idleUntil("the renamed plan") { (again.adapter as MyPlanAdapter).data.firstOrNull()?.name == "Morning plan" }
        ParentHost.row(again, 0).findViewById<TextView>(R.id.tv_bin).performClick()
        (ShadowDialog.getLatestDialog() as PromptDialog).findViewById<TextView>(R.id.confirm_btn).performClick()
        TestHost.idleUntil("the deletion") { server.store().byId("plans", plan.get("id").asLong) == null }
        assertNull(server.store().first("planData") { it.get("planId").asInt == plan.get("id").asInt })
    }

    @Test
    fun anExerciseOfARunningPlanIsRecorded() {
        val plan = plan("Evening plan", -1)
        val exercise = server.store().first("planData") { it.get("planId").asInt == plan.get("id").asInt }
        val tabs = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        // The plan's page (WebActivity) asks for the entry of one exercise through event 14.
        BusUtils.post(CommonEvent(14, exercise.get("id").asString))
        val entry = ParentHost.next(tabs, CommonEnterActivity::class.java)
        val targets = entry.findViewById<RecyclerView>(R.id.rv_target)
        TestHost.idleUntil("the exercise's targets") { targets.adapter!!.itemCount == 1 }
        entry.findViewById<Button>(R.id.btn_save).performClick()
        assertEquals(0, server.store().all("planDataRecords").size)
        ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).setText("150")
        entry.findViewById<Button>(R.id.btn_save).performClick()
        TestHost.idleUntil("the record") { server.store().all("planDataRecords").isNotEmpty() }
        val record = server.store().all("planDataRecords").single()
        assertEquals(exercise.get("id").asInt, record.get("planDataId").asInt)
        assertEquals("Warm-up skipping", record.get("entryName").asString)
        assertEquals("600000", record.get("duration").asString)
        assertEquals("150", record.getAsJsonArray("planTargetVoList")[0].asJsonObject.get("data").asString)
    }
}
