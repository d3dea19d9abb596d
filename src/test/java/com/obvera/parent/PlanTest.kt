package com.obvera.parent

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvera.commonui.TestHost
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.BusUtils
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.expert.ExpertAddAdapter
import com.obvera.parent.home.myplan.AddExerciseActivity
import com.obvera.parent.home.myplan.EnterParaActivity
import com.obvera.parent.home.myplan.EnterPlanDetailActivity
import com.obvera.parent.home.myplan.MyPlanAdapter
import com.obvera.parent.home.myplan.NewPlanActivity
import com.obvera.parent.home.myplan.PlanAddActivity
import com.obvera.parent.home.myplan.PlanDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlanTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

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

    /** A day from today as the date fields take it. */
    private fun day(fromNow: Int) = CalendarUtils.s2Date(System.currentTimeMillis() / 1000 + fromNow * 86400L, "yyyy-MM-dd")

    /** Types the text into the editor's field at the row, as EnterParaActivity takes it. */
    private fun enter(editor: PlanAddActivity, row: Int, text: String) {
        ParentHost.row(editor.findViewById(R.id.new_expert_list), row).performClick()
        val field = ParentHost.next(editor, EnterParaActivity::class.java)
        field.findViewById<EditText>(R.id.school_name_et).setText(text)
        field.findViewById<Button>(R.id.btn_next).performClick()
    }

    private fun editorRows(editor: PlanAddActivity): RecyclerView {
        val rows = editor.findViewById<RecyclerView>(R.id.new_expert_list)
        TestHost.idleUntil("the plan") { (rows.adapter as ExpertAddAdapter).data.size == 8 }
        return rows
    }

    /** A duration as the time wheel writes it into the exercise's duration row. */
    private fun duration(exercise: AddExerciseActivity, hours: Int, minutes: Int, seconds: Int) =
        "$hours" + exercise.getString(R.string.hour) + minutes + exercise.getString(R.string.minute) + seconds + exercise.getString(R.string.second)

    /** Picks the first sport (the rope) from the exercise's sport row once the sports have loaded. */
    private fun pickSport(fields: RecyclerView) {
        TestHost.idleUntil("the sports") {
            ParentHost.row(fields, 0).performClick()
            TestHost.popup().findViewById<RecyclerView>(com.obvera.commonutils.R.id.drop_down_list).adapter!!.itemCount == 3
        }
        TestHost.tapRow(TestHost.popup().findViewById(com.obvera.commonutils.R.id.drop_down_list), 0)
    }

    @Test
    fun aPlanFromTheTemplateIsSavedEditedWithANewExerciseAndDeleted() {
        val tabs = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        tabs.baseMenuView.performClick()
        val templates = ParentHost.next(tabs, NewPlanActivity::class.java)
        val templateList = templates.findViewById<RecyclerView>(R.id.plan_list)
        TestHost.idleUntil("the templates") { templateList.adapter!!.itemCount == 1 }
        ParentHost.row(templateList, 0).performClick()
        val fromTemplate = ParentHost.next(templates, PlanAddActivity::class.java)
        // The template runs its days from today; this plan starts in two days instead.
        assertEquals(day(0), (editorRows(fromTemplate).adapter as ExpertAddAdapter).data[3].data)
        enter(fromTemplate, 3, day(2))
        enter(fromTemplate, 4, day(15))
        ParentHost.row(fromTemplate.findViewById(R.id.new_expert_list), 8).findViewById<Button>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the new plan") { server.store().first("plans") { it.get("type").asInt == 2 } != null }
        val plan = server.store().first("plans") { it.get("type").asInt == 2 }
        assertEquals("Two-week skipping plan", plan.get("name").asString)
        val end = CalendarUtils.date2s(day(15), "yyyy-MM-dd")
        assertEquals(end, plan.get("endDate").asLong)
        val exercises = { server.store().where("planData") { it.get("planId").asInt == plan.get("id").asInt } }
        assertEquals(1, exercises().size)

        // Not started yet: renamed and given a second exercise, then saved.
        plan.addProperty("week", "5")
        val plans = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        val created = list(plans, 0)
        TestHost.idleUntil("the created plan") { (created.adapter as MyPlanAdapter).data.size == 1 }
        ParentHost.row(created, 0).findViewById<TextView>(R.id.tv_button).performClick()
        val editor = ParentHost.next(plans, PlanAddActivity::class.java)
        val rows = editorRows(editor)
        enter(editor, 0, "Morning plan")
        ParentHost.row(rows, 7).performClick()
        val details = ParentHost.next(editor, EnterPlanDetailActivity::class.java)
        details.findViewById<View>(R.id.iv_add).performClick()
        val exercise = ParentHost.next(details, AddExerciseActivity::class.java)
        val fields = exercise.findViewById<RecyclerView>(R.id.new_expert_list)
        pickSport(fields)
        // the sport, its two targets and the duration
        TestHost.idleUntil("the sport's targets") { fields.adapter!!.itemCount == 5 }
        ParentHost.row(fields, 1).findViewById<EditText>(R.id.et_value).setText("300")
        ParentHost.row(fields, 2).findViewById<EditText>(R.id.et_value).setText("90")
        ParentHost.row(fields, 3).findViewById<EditText>(R.id.et_value).setText(duration(exercise, 0, 7, 30))
        ParentHost.row(fields, 4).findViewById<Button>(R.id.btn_confirm).performClick()
        details.findViewById<Button>(R.id.btn_next).performClick()
        ParentHost.row(rows, 8).findViewById<Button>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the saved plan") { plan.get("name").asString == "Morning plan" }
        assertEquals(end, plan.get("endDate").asLong)
        assertEquals("5", plan.get("week").asString)
        assertEquals(listOf("600000", "450000"), exercises().map { it.get("duration").asString })
        assertEquals(listOf("300", "90"), exercises()[1].getAsJsonArray("planTargetVoList").map { it.asJsonObject.get("data").asString })

        val reopened = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        val again = list(reopened, 0)
        TestHost.idleUntil("the renamed plan") { (again.adapter as MyPlanAdapter).data.firstOrNull()?.name == "Morning plan" }
        ParentHost.row(again, 0).findViewById<TextView>(R.id.tv_bin).performClick()
        (ShadowDialog.getLatestDialog() as PromptDialog).findViewById<TextView>(R.id.confirm_btn).performClick()
        TestHost.idleUntil("the deletion") { server.store().byId("plans", plan.get("id").asLong) == null }
        assertEquals(0, exercises().size)
    }

    @Test
    fun anExerciseIsEditedAndDeleted() {
        val plan = plan("Evening plan", -1)
        val detail = TestHost.open(PlanDetailActivity::class.java) { PlanDetailActivity.start(it, plan.get("id").asString) }
        val days = detail.findViewById<RecyclerView>(R.id.rv_details)
        TestHost.idleUntil("the plan's days") { days.adapter!!.itemCount > 0 }
        ParentHost.row(days, 0).performClick()
        val exercise = ParentHost.next(detail, AddExerciseActivity::class.java)
        val fields = exercise.findViewById<RecyclerView>(R.id.new_expert_list)
        // the sport, its saved target and the duration, whichever of the sports and the exercise answers first
        TestHost.idleUntil("the exercise's target") {
            fields.adapter!!.itemCount == 4 && (1..2).map { ParentHost.row(fields, it).findViewById<EditText>(R.id.et_value).text.toString() } ==
                listOf("100", duration(exercise, 0, 10, 0))
        }
        ParentHost.row(fields, 1).findViewById<EditText>(R.id.et_value).setText("200")
        // a shorter screen, scrolled until the sport row is out of sight
        val top = ParentHost.row(fields, 0).height
        val shown = fields.height - top - 20
        fields.scrollToPosition(3)
        fields.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(shown, View.MeasureSpec.EXACTLY))
        fields.layout(0, 0, 480, shown)
        fields.layoutManager!!.findViewByPosition(3)!!.findViewById<Button>(R.id.btn_confirm).performClick()
        val saved = server.store().first("planData") { it.get("planId").asInt == plan.get("id").asInt }
        TestHost.idleUntil("the saved exercise") { exercise.isFinishing }
        val target = saved.getAsJsonArray("planTargetVoList")[0].asJsonObject
        assertEquals(listOf("200", "1"), listOf(target.get("data").asString, target.get("targetId").asString))
        assertEquals("600000", saved.get("duration").asString)

        val again = TestHost.open(AddExerciseActivity::class.java) { AddExerciseActivity.start(it, saved.get("id").asInt) }
        again.baseMenuView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idleUntil("the deletion") { server.store().byId("planData", saved.get("id").asLong) == null }
    }

    @Test
    fun anExerciseOfARunningPlanIsRecorded() {
        val plan = plan("Evening plan", -1)
        val exercise = server.store().first("planData") { it.get("planId").asInt == plan.get("id").asInt }
        val tabs = TestHost.open(AllTabActivity::class.java) { AllTabActivity.start(it, 4) }
        // The plan's page (WebActivity) asks for the entry of one exercise through event 14.
        BusUtils.post(CommonEvent(14, exercise.get("id").asString))
        val entry = ParentHost.next(tabs, CommonEnterActivity::class.java)
        val targets = ParentHost.targets(entry, 1)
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
