package com.obvera.parent

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.commonui.TestHost
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonutils.dialog.ModifyDialog
import com.obvera.parent.ParentHost.parent
import com.obvera.parent.mine.AddFamilyNumberActivity
import com.obvera.parent.mine.AddProfileActivity
import com.obvera.parent.mine.AddProfileAdapter
import com.obvera.parent.mine.AuthorizationActivity
import com.obvera.parent.mine.AuthorizationProfileActivity
import com.obvera.parent.mine.AuthorizationProfileAdapter
import com.obvera.parent.mine.CashOutActivity
import com.obvera.parent.mine.FamilyNumberActivity
import com.obvera.parent.mine.ParenthoodActivity
import com.obvera.parent.mine.StudentAdapter
import com.obvera.parent.mine.StudentListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    @Test
    fun anotherBoundStudentBecomesTheDefault() {
        server.store().insert("bindings", JsonObject().apply { addProperty("userId", 2); addProperty("studentId", 2); addProperty("relation", "Mother") })
        val students = TestHost.open(StudentListActivity::class.java) { StudentListActivity.start(it) }
        val list = students.findViewById<RecyclerView>(R.id.student_list)
        val adapter = list.adapter as StudentAdapter
        TestHost.idleUntil("the students") { adapter.data.size == 2 }
        val lili = adapter.data.indexOfFirst { it.name == "Zhang Lili" }
        ParentHost.row(list, lili).findViewById<TextView>(R.id.btn_view_set_default).performClick()
        TestHost.idleUntil("the new default") { server.parent().get("defaultStudentId").asInt == 2 }
        TestHost.idleUntil("the list to follow") { adapter.data.first { it.name == "Zhang Lili" }.status == "2" }
        assertEquals(students.getString(R.string.is_default), ParentHost.row(list, adapter.data.indexOfFirst { it.name == "Zhang Lili" })
            .findViewById<TextView>(R.id.btn_view_set_default).text.toString())
    }

    @Test
    fun aFamilyMemberIsAddedToTheStudent() {
        val family = TestHost.open(FamilyNumberActivity::class.java) { FamilyNumberActivity.start(it, "1") }
        family.findViewById<Button>(R.id.btn_add_member).performClick()
        val add = ParentHost.next(family, AddFamilyNumberActivity::class.java)

        add.findViewById<LinearLayout>(R.id.parenthood_name_layout).performClick()
        val relations = ParentHost.next(add, ParenthoodActivity::class.java)
        ParentHost.row(relations.findViewById(R.id.parenthood_list), 0).performClick()
        relations.findViewById<Button>(R.id.btn_confirm).performClick()
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(relations).resultIntent)
        assertEquals(add.getString(R.string.father), add.findViewById<TextView>(R.id.parenthood_name_tv).text.toString())

        add.findViewById<LinearLayout>(R.id.phone_number_layout).performClick()
        val phone = ShadowDialog.getLatestDialog() as ModifyDialog
        phone.findViewById<EditText>(R.id.content_et).setText("13800000004")
        phone.findViewById<Button>(R.id.confirm_btn).performClick()
        add.findViewById<Button>(R.id.btn_confirm).performClick()

        TestHost.idleUntil("the new member") { add.isFinishing }
        val binding = server.store().first("bindings") { it.get("userId").asInt == 4 && it.get("studentId").asInt == 1 }
        assertEquals(add.getString(R.string.father), binding.get("relation").asString)
        TestHost.idleUntil("the family list") { family.findViewById<RecyclerView>(R.id.number_list).adapter!!.itemCount == 3 }
    }

    @Test
    fun aStoreIsAuthorisedToSeeAKindOfHealthData() {
        val authorisations = TestHost.open(AuthorizationActivity::class.java) { AuthorizationActivity.start(it) }
        authorisations.findViewById<LinearLayout>(R.id.base_menu_layout_2).performClick()
        val profile = ParentHost.next(authorisations, AuthorizationProfileActivity::class.java)
        val rows = profile.findViewById<RecyclerView>(R.id.new_expert_list)
        for (row in 0..1) {
            ParentHost.row(rows, row).performClick()
            val picker = ParentHost.next(profile, AddProfileActivity::class.java)
            val choices = picker.findViewById<RecyclerView>(R.id.new_expert_list)
            TestHost.idleUntil("the choices") { (choices.adapter as AddProfileAdapter).data.isNotEmpty() }
            ParentHost.row(choices, 0).performClick()
            ParentHost.row(choices, (choices.adapter as AddProfileAdapter).data.size).findViewById<Button>(R.id.btn_confirm).performClick()
        }
        assertEquals(listOf("Healthy Kids Clinic", "Eyesight"), (rows.adapter as AuthorizationProfileAdapter).data.map { it.data })
        ParentHost.row(rows, 2).findViewById<Button>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the authorisation") { profile.isFinishing }
        val empower = server.store().first("empowers") { it.get("userId").asInt == 2 }
        assertEquals(1, empower.get("storeId").asInt)
        assertEquals("Eyesight", empower.getAsJsonArray("categories")[0].asJsonObject.get("categoryName").asString)
    }

    @Test
    fun theParentWithdrawsPartOfTheBalance() {
        val cashOut = TestHost.open(CashOutActivity::class.java) { CashOutActivity.start(it) }
        val tip = cashOut.findViewById<TextView>(R.id.tv_balance)
        TestHost.idleUntil("the balance") { tip.text.toString() == cashOut.getString(R.string.can_use_money) + "100.0" }
        cashOut.findViewById<EditText>(R.id.et_out_money).setText("30")
        cashOut.findViewById<Button>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the withdrawal") { ShadowDialog.getLatestDialog() is SuccessDialog }
        assertEquals(70.0, server.parent().get("amount").asDouble, 0.0)
    }
}
