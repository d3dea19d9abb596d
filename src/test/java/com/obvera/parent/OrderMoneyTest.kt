package com.obvera.parent

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.commonui.TestHost
import com.obvera.parent.home.expert.ExpertConsultingActivity
import com.obvera.parent.home.expert.ExpertListAdapter
import com.obvera.parent.home.expert.ExpertOrderInfoAdapter
import com.obvera.parent.home.expert.ExpertOrderListAdapter
import com.obvera.parent.home.expert.OrderListActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderMoneyTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    @Test
    fun theOrderListShowsPricesWhenTheExpertListWasToldTo() {
        server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 30)
            addProperty("startTime", 0); addProperty("endTime", 0); addProperty("finish", 1)
            addProperty("apply", 0); addProperty("evaluateId", 0); addProperty("settlement", 0)
        })
        // the expert list asks the server whether prices are shown (the seed says yes) and keeps the answer
        val experts = TestHost.open(ExpertConsultingActivity::class.java) { ExpertConsultingActivity.start(it) }
        val list = experts.findViewById<RecyclerView>(R.id.rv_expert)
        TestHost.idleUntil("the experts") { (list.adapter as ExpertListAdapter).data.size == 2 }

        val orders = TestHost.open(OrderListActivity::class.java) { OrderListActivity.start(it) }
        val rows = orders.findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the order") { (rows.adapter as ExpertOrderListAdapter).data.size == 1 }
        val infos = ParentHost.row(rows, 0).findViewById<RecyclerView>(R.id.rv_infos).adapter as ExpertOrderInfoAdapter
        assertTrue(infos.data.map { it.data }.toString(), infos.data.any { it.data == "￥30.0" })
    }
}
