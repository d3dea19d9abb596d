/*
 * Robolectric tests of expert consulting for user 2. They cover paying a consultation from the
 * wallet and landing in chat, cancelling and paying an unpaid order from its detail, the menu
 * leading to the application form or to its review, and sending the form with a certificate photo.
 * Each test seeds the rule's server store where needed and drives the screens. It waits for a
 * visible change or a started screen, then checks the store. Both paying tests use
 * CommonPayActivity with the wallet, and wait for the 100.0 balance before choosing it.
 */
package com.obvera.parent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.commonui.TestHost
import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonui.activity.EditConfirmActivity
import com.obvera.commonui.activity.ExpertMaterialAddActivity
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.ParentHost.parent
import com.obvera.parent.home.common.CommonWebActivity
import com.obvera.parent.home.expert.AddResultActivity
import com.obvera.parent.home.expert.ExpertAddActivity
import com.obvera.parent.home.expert.ExpertAddAdapter
import com.obvera.parent.home.expert.ExpertConsultingActivity
import com.obvera.parent.home.expert.ExpertListAdapter
import com.obvera.parent.home.expert.ExpertOrderListAdapter
import com.obvera.parent.home.expert.OrderDetailActivity
import com.obvera.parent.home.expert.OrderListActivity
import com.obvera.parent.pay.CommonPayActivity
import com.obvera.parent.ui.ReleaseImgAdapter
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpertConsultingTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    @Test
    fun aPaidConsultationIsPaidFromTheWalletAndOpensTheChat() {
        val experts = TestHost.open(ExpertConsultingActivity::class.java) { ExpertConsultingActivity.start(it) }
        val list = experts.findViewById<RecyclerView>(R.id.rv_expert)
        TestHost.idleUntil("the experts") { (list.adapter as ExpertListAdapter).data.size == 2 }
        // indexOfFirst finds the expert's row by name among the two loaded.
        val zhao = (list.adapter as ExpertListAdapter).data.indexOfFirst { it.name == "Zhao Yun" }
        ParentHost.row(list, zhao).performClick()

        val page = ParentHost.next(experts, CommonWebActivity::class.java)
        page.findViewById<TextView>(R.id.tv_button).performClick()
        // peekNextStartedActivity looks at the started intent without taking it, so
        // ParentHost.next can still take it afterwards.
        TestHost.idleUntil("the payment screen") { shadowOf(page).peekNextStartedActivity() != null }
        val pay = ParentHost.next(page, CommonPayActivity::class.java)
        // The consultation's price on the payment screen is ￥30.0.
        assertEquals("￥30.0", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        val wallet = pay.findViewById<RadioButton>(R.id.balance_rb)
        TestHost.idleUntil("the balance") { wallet.text.contains("100.0") }
        wallet.performClick()
        pay.findViewById<Button>(R.id.btn_confirm).performClick()

        // After payment, the page goes on to start the chat, which is again seen by peeking first.
        TestHost.idleUntil("the chat") { shadowOf(page).peekNextStartedActivity() != null }
        // 100.0 less 30.0 is exactly 70.0 as a double, so the comparison needs no tolerance.
        assertEquals(70.0, server.parent().get("amount").asDouble, 0.0)
        val consult = server.store().first("consults") { it.get("userId").asInt == 2 }
        assertEquals(1, consult.get("payStatus").asInt)
        val chat = shadowOf(page).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat must be ChatActivity, opened on conversation "u3".
        assertEquals("u3", chat.getStringExtra("conversationId"))
    }

    @Test
    fun anUnpaidOrderIsCancelledFromItsDetail() {
        // The order is unpaid (payStatus 0), for expert 1 with 30 to pay, and all its other fields
        // are zero.
        val order = server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 0); addProperty("payAmount", 30)
            addProperty("startTime", 0); addProperty("endTime", 0); addProperty("finish", 0)
            addProperty("apply", 0); addProperty("evaluateId", 0); addProperty("settlement", 0)
        })
        val orders = TestHost.open(OrderListActivity::class.java) { OrderListActivity.start(it) }
        val list = orders.findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the order") { (list.adapter as ExpertOrderListAdapter).data.size == 1 }
        // An unpaid order's row shows wait_pay.
        assertEquals(orders.getString(R.string.wait_pay), ParentHost.row(list, 0).findViewById<TextView>(R.id.tv_pay_type).text.toString())

        // A tap on the order's rows opens its detail.
        ParentHost.row(ParentHost.row(list, 0).findViewById(R.id.rv_infos), 0).performClick()
        // Each order row holds its own rv_infos list, and it is a tap on that inner row that opens
        // OrderDetailActivity.
        val detail = ParentHost.next(orders, OrderDetailActivity::class.java)
        val cancel = detail.findViewById<Button>(R.id.btn_1)
        // btn_1 reads cancel_order only once the order's state has loaded.
        TestHost.idleUntil("the order's state") { cancel.text.toString() == detail.getString(R.string.cancel_order) }
        cancel.performClick()
        // Cancelling removes the order, so byId returns null for its id; the detail closes
        // afterwards.
        TestHost.idleUntil("the cancellation") { server.store().byId("consults", order.get("id").asLong) == null }
        TestHost.idleUntil("the detail to close") { detail.isFinishing }
    }

    @Test
    fun theMenuOpensTheApplicationFormAndThenTheReview() {
        val experts = TestHost.open(ExpertConsultingActivity::class.java) { ExpertConsultingActivity.start(it) }
        // With no expert record for user 2, the menu opens ExpertAddActivity.
        experts.baseMenuView.performClick()
        TestHost.idleUntil("the application form") { shadowOf(experts).peekNextStartedActivity() != null }
        val form = ParentHost.next(experts, ExpertAddActivity::class.java)
        val rows = form.findViewById<RecyclerView>(R.id.new_expert_list).adapter as ExpertAddAdapter
        // The form lists five fields in this order. The filling test relies on the same order
        // through row indexes.
        assertEquals(listOf(R.string.job, R.string.position, R.string.person_introduce, R.string.ask_money, R.string.material).map { form.getString(it) },
            rows.data.map { it.name })

        // Applied and waiting for the review.
        server.store().insert("experts", JsonObject().apply {
            addProperty("userId", 2); addProperty("name", "Wang Fang"); addProperty("consultStatus", "0"); addProperty("examineTitle", "")
        })
        // The same menu now finds the new record and opens AddResultActivity, which shows waiting.
        experts.baseMenuView.performClick()
        TestHost.idleUntil("the review") { shadowOf(experts).peekNextStartedActivity() != null }
        val review = ParentHost.next(experts, AddResultActivity::class.java)
        assertEquals(review.getString(R.string.waiting), review.findViewById<TextView>(R.id.tv_result).text.toString())
    }

    @Test
    fun anUnpaidOrderIsPaidFromItsDetail() {
        // A paid, finished order is stored first so the list holds two orders. Because the detail
        // opened from row 0 offers go_pay on btn_2, it must be the unpaid one.
        server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 2); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 0)
            addProperty("startTime", 1); addProperty("endTime", 2); addProperty("finish", 1)
        })
        val order = server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 0); addProperty("payAmount", 30)
            addProperty("startTime", 0); addProperty("endTime", 0); addProperty("finish", 0)
            addProperty("apply", 0); addProperty("evaluateId", 0); addProperty("settlement", 0)
        })
        val orders = TestHost.open(OrderListActivity::class.java) { OrderListActivity.start(it) }
        val list = orders.findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the orders") { (list.adapter as ExpertOrderListAdapter).data.size == 2 }
        ParentHost.row(ParentHost.row(list, 0).findViewById(R.id.rv_infos), 0).performClick()
        val detail = ParentHost.next(orders, OrderDetailActivity::class.java)
        val pay = detail.findViewById<Button>(R.id.btn_2)
        TestHost.idleUntil("the order's state") { pay.text.toString() == detail.getString(R.string.go_pay) }
        pay.performClick()

        val payment = ParentHost.next(detail, CommonPayActivity::class.java)
        val wallet = payment.findViewById<RadioButton>(R.id.balance_rb)
        TestHost.idleUntil("the balance") { wallet.text.contains("100.0") }
        wallet.performClick()
        payment.findViewById<Button>(R.id.btn_confirm).performClick()
        // The order turns paid, and the wallet drops by its 30, from 100.0 to 70.0.
        TestHost.idleUntil("the payment") { order.get("payStatus").asInt == 1 }
        assertEquals(70.0, server.parent().get("amount").asDouble, 0.0)
    }

    @Test
    fun theApplicationFormIsFilledInWithMaterialAndSent() {
        val app = RuntimeEnvironment.getApplication()
        SpUtils.putSp("sp_nickname", "Wang Fang") // as signing in keeps the user's name
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val form = TestHost.open(ExpertAddActivity::class.java) { ExpertAddActivity.start(it, 1) }
        val list = form.findViewById<RecyclerView>(R.id.new_expert_list)
        // Rows are filled in order, each through EditConfirmActivity, where school_name_et takes
        // the text and btn_next returns it. The checks below show where each value lands: row 0 in
        // job, row 1 in department, row 2 in introduction, and row 3 in consultMoney as 25.0.
        listOf("Psychologist", "Child psychology", "Ten years with school children", "25").forEachIndexed { row, text ->
            ParentHost.row(list, row).performClick()
            val field = ParentHost.next(form, EditConfirmActivity::class.java)
            field.findViewById<EditText>(R.id.school_name_et).setText(text)
            field.findViewById<Button>(R.id.btn_next).performClick()
        }

        // Row 4 is the material row, which opens ExpertMaterialAddActivity.
        ParentHost.row(list, 4).performClick()
        val material = ParentHost.next(form, ExpertMaterialAddActivity::class.java)
        material.findViewById<View>(R.id.fl_add).performClick()
        // The popup is read only after it exists.
        TestHost.idleUntil("the choice") { shadowOf(app).latestPopupWindow != null }
        TestHost.popup().findViewById<Button>(R.id.from_library_btn).performClick()
        val photo = File(app.filesDir, "certificate.jpg")
        // An 8 by 8 JPEG is written so the upload has real bytes to compare at the end.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val picker = shadowOf(material).nextStartedActivityForResult
        shadowOf(material).nextStartedActivity // the same start, kept in the list the result page is read from
        // The picker's result lists the file under "selectItems".
        shadowOf(material).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(photo.path)))
        val files = material.findViewById<RecyclerView>(R.id.rv_file).adapter as ReleaseImgAdapter
        TestHost.idleUntil("the photo") { files.data.any { it.imageUrls == photo.path } }
        material.findViewById<Button>(R.id.btn_confirm).performClick()
        // The material screen closes once the upload is done.
        TestHost.idleUntil("the upload") { material.isFinishing }

        // Row 5 comes after the five field rows and holds the send button.
        ParentHost.row(list, 5).findViewById<Button>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the application") { server.store().first("experts") { it.get("userId").asInt == 2 } != null }
        val applied = server.store().first("experts") { it.get("userId").asInt == 2 }
        // The name comes from the stored nickname, since no row asks for it.
        assertEquals("Wang Fang", applied.get("name").asString)
        assertEquals("Psychologist", applied.get("job").asString)
        assertEquals("Child psychology", applied.get("department").asString)
        assertEquals("Ten years with school children", applied.get("introduction").asString)
        assertEquals(25.0, applied.get("consultMoney").asDouble, 0.0)
        // A newly sent application carries consultStatus "0".
        assertEquals("0", applied.get("consultStatus").asString)
        // The certificate went up to the file store and the application names it.
        assertArrayEquals(photo.readBytes(), java.net.URL(applied.get("cert").asString).readBytes())
        // After sending, the form starts AddResultActivity.
        TestHost.idleUntil("the result page") { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(AddResultActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }
}
