package com.obvera.commonui

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.obvera.commonui.activity.CashInActivity
import com.obvera.commonui.dialog.PayDialog
import com.obvera.commonui.dialog.SuccessDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    private val server get() = backend.server

    @Test
    fun anAlipayTopUpIsOrderedButNotPaid() {
        val screen = TestHost.open(CashInActivity::class.java) { CashInActivity.start(it) }
        // Tapping the pay-type row shows a PayDialog, taken here as the latest dialog.
        screen.findViewById<LinearLayout>(R.id.ll_pay_type).performClick()
        (ShadowDialog.getLatestDialog() as PayDialog).findViewById<RadioButton>(R.id.alpay_rb).performClick()
        assertEquals(screen.getString(R.string.ali), screen.findViewById<TextView>(R.id.tv_tv_pay_type).text.toString())
        screen.findViewById<EditText>(R.id.et_money).setText("50")
        screen.findViewById<TextView>(R.id.btn_confirm).performClick()

        // The server writes the order asynchronously, so the test polls the store until a payments
        // row exists.
        TestHost.idleUntil("the order") { server.store().all("payments").isNotEmpty() }
        val order = server.store().all("payments")[0]
        // The order is expected with sceneType 3, payType 2 and payStatus 0. WalletTest's seeded
        // top-ups use sceneType 3 with payStatus 1.
        assertEquals(listOf(3, 2, 0), listOf(order.get("sceneType").asInt, order.get("payType").asInt, order.get("payStatus").asInt))
        assertEquals(50.0, order.get("payAmount").asDouble, 0.0)
        val parent = server.store().first("users") { it.get("phone").asString == "13800000002" }
        // 100.0 is the starting balance, so an unchanged amount means no money was credited.
        assertEquals(100.0, parent.get("amount").asDouble, 0.0)
        assertFalse(ShadowDialog.getLatestDialog() is SuccessDialog)
    }
}
