package com.obvera.parent

import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import com.obvera.commonui.activity.ChatActivity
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpertConsultingTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParentHost.startBackend()
        ParentHost.signIn()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aPaidConsultationIsPaidFromTheWalletAndOpensTheChat() {
        val experts = TestHost.open(ExpertConsultingActivity::class.java) { ExpertConsultingActivity.start(it) }
        val list = experts.findViewById<RecyclerView>(R.id.rv_expert)
        TestHost.idleUntil("the experts") { (list.adapter as ExpertListAdapter).data.size == 2 }
        val zhao = (list.adapter as ExpertListAdapter).data.indexOfFirst { it.name == "Zhao Yun" }
        ParentHost.row(list, zhao).performClick()

        val page = ParentHost.next(experts, CommonWebActivity::class.java)
        page.findViewById<TextView>(R.id.tv_button).performClick()
        TestHost.idleUntil("the payment screen") { shadowOf(page).peekNextStartedActivity() != null }
        val pay = ParentHost.next(page, CommonPayActivity::class.java)
        assertEquals("￥30.0", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        val wallet = pay.findViewById<RadioButton>(R.id.balance_rb)
        TestHost.idleUntil("the balance") { wallet.text.contains("100.0") }
        wallet.performClick()
        pay.findViewById<Button>(R.id.btn_confirm).performClick()

        TestHost.idleUntil("the chat") { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(70.0, server.parent().get("amount").asDouble, 0.0)
        val consult = server.store().first("consults") { it.get("userId").asInt == 2 }
        assertEquals(1, consult.get("payStatus").asInt)
        val chat = shadowOf(page).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("u3", chat.getStringExtra("conversationId"))
    }

    @Test
    fun anUnpaidOrderIsCancelledFromItsDetail() {
        val order = server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 0); addProperty("payAmount", 30)
            addProperty("startTime", 0); addProperty("endTime", 0); addProperty("finish", 0)
            addProperty("apply", 0); addProperty("evaluateId", 0); addProperty("settlement", 0)
        })
        val orders = TestHost.open(OrderListActivity::class.java) { OrderListActivity.start(it) }
        val list = orders.findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the order") { (list.adapter as ExpertOrderListAdapter).data.size == 1 }
        assertEquals(orders.getString(R.string.wait_pay), ParentHost.row(list, 0).findViewById<TextView>(R.id.tv_pay_type).text.toString())

        // A tap on the order's rows opens its detail.
        ParentHost.row(ParentHost.row(list, 0).findViewById(R.id.rv_infos), 0).performClick()
        val detail = ParentHost.next(orders, OrderDetailActivity::class.java)
        val cancel = detail.findViewById<Button>(R.id.btn_1)
        TestHost.idleUntil("the order's state") { cancel.text.toString() == detail.getString(R.string.cancel_order) }
        cancel.performClick()
        TestHost.idleUntil("the cancellation") { server.store().byId("consults", order.get("id").asLong) == null }
        TestHost.idleUntil("the detail to close") { detail.isFinishing }
    }

    @Test
    fun theMenuOpensTheApplicationFormAndThenTheReview() {
        val experts = TestHost.open(ExpertConsultingActivity::class.java) { ExpertConsultingActivity.start(it) }
        experts.baseMenuView.performClick()
        TestHost.idleUntil("the application form") { shadowOf(experts).peekNextStartedActivity() != null }
        val form = ParentHost.next(experts, ExpertAddActivity::class.java)
        val rows = form.findViewById<RecyclerView>(R.id.new_expert_list).adapter as ExpertAddAdapter
        assertEquals(listOf(R.string.job, R.string.position, R.string.person_introduce, R.string.ask_money, R.string.material).map { form.getString(it) },
            rows.data.map { it.name })

        // Applied and waiting for the review.
        server.store().insert("experts", JsonObject().apply {
            addProperty("userId", 2); addProperty("name", "Wang Fang"); addProperty("consultStatus", "0"); addProperty("examineTitle", "")
        })
        experts.baseMenuView.performClick()
        TestHost.idleUntil("the review") { shadowOf(experts).peekNextStartedActivity() != null }
        val review = ParentHost.next(experts, AddResultActivity::class.java)
        assertEquals(review.getString(R.string.waiting), review.findViewById<TextView>(R.id.tv_result).text.toString())
    }

    @Test
    fun anUnpaidOrderIsPaidFromItsDetail() {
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
        TestHost.idleUntil("the payment") { order.get("payStatus").asInt == 1 }
        assertEquals(70.0, server.parent().get("amount").asDouble, 0.0)
    }
}
