package com.obvera.commonui

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.commonui.activity.CashOutActivity
import com.obvera.commonui.activity.WalletActivity
import com.obvera.commonui.activity.WalletDetailActivity
import com.obvera.commonui.adapter.WalletAdapter
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonutils.network.RetrofitHttp
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    private val server get() = backend.server

    /**
     * Re-queries the store on each call, so it sees the amount after the server changes it.
     */
    private fun parent() = server.store().first("users") { it.get("phone").asString == "13800000002" }

    @Test
    fun withdrawingTakesTheMoneyFromTheWalletAndShowsTheRecord() {
        val wallet = TestHost.open(WalletActivity::class.java) { WalletActivity.start(it) }
        val balance = wallet.findViewById<TextView>(R.id.tv_money)
        // The balance arrives asynchronously, so the test waits for the text; 100.0 is the seeded
        // starting amount.
        TestHost.idleUntil("the balance") { balance.text.toString() == "100.0" }

        wallet.findViewById<TextView>(R.id.tv_cash_out).performClick()
        val cashOut = Robolectric.buildActivity(CashOutActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        cashOut.findViewById<EditText>(R.id.et_out_money).setText("30")
        cashOut.findViewById<TextView>(R.id.btn_confirm).performClick()
        TestHost.idleUntil("the withdrawal") { ShadowDialog.getLatestDialog() is SuccessDialog }
        // 100.0 minus the 30 withdrawn leaves 70.0 in the store.
        assertEquals(70.0, parent().get("amount").asDouble, 0.0)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.success_btn).performClick()
        // The success button finishes the cash-out screen.
        assertTrue(cashOut.isFinishing)

        // A new wallet screen fetches the balance and records afresh.
        val again = TestHost.open(WalletActivity::class.java) { WalletActivity.start(it) }
        val records = again.findViewById<RecyclerView>(R.id.rv_consumer_details)
        // the screen asks for page 1 twice (create, resume); one that answers after load-more moved on is appended again
        TestHost.idleUntil("the record") { (records.adapter as WalletAdapter).data.isNotEmpty() && again.findViewById<TextView>(R.id.tv_money).text.toString() == "70.0" }
        // Both specs are 0 (UNSPECIFIED) and the list is laid out so that row 0 gets a view holder
        // to click.
        records.measure(0, 0); records.layout(0, 0, 480, 800)
        records.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(WalletDetailActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        TestHost.idleUntil("the record's detail") { detail.findViewById<TextView>(R.id.tv_money).text.isNotEmpty() }
        // A withdrawal shows as a negative amount, -30.0.
        assertEquals("-30.0", detail.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals("Wang Fang", detail.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun anAmountAboveTheBalanceIsShownInRed() {
        // The balance is passed in as 100.0, and the tip compares the entered amount against it.
        val cashOut = TestHost.open(CashOutActivity::class.java) { CashOutActivity.start(it, 100.0) }
        val tip = cashOut.findViewById<TextView>(R.id.tv_balance)
        cashOut.findViewById<EditText>(R.id.et_out_money).setText("100.5")
        // 100.5 is above the balance of 100.0, so the tip shows the not-enough prompt.
        assertEquals(cashOut.getString(R.string.no_enough_money_prompt), tip.text.toString())
        cashOut.findViewById<EditText>(R.id.et_out_money).setText("100")
        // 100 equals the balance and is allowed. The tip is can_use_money followed by the Double,
        // so it ends in 100.0.
        assertEquals(cashOut.getString(R.string.can_use_money) + 100.0, tip.text.toString())
    }

    @Test
    fun recordsLoadedByScrollingAreListedOnceAfterComingBack() {
        val userId = parent().get("id").asLong
        // Fifteen top-ups with payAmount 1 to 15 make each row identifiable. With 10 rows on page
        // 1, page 2 holds the other 5.
        repeat(15) { i ->
            server.store().insert("payments", JsonObject().apply {
                addProperty("userId", userId); addProperty("sceneType", 3); addProperty("payAmount", i + 1)
                addProperty("payType", 1); addProperty("payStatus", 1); addProperty("title", "Wallet top-up"); addProperty("type", 1)
                addProperty("outTradeNo", "OB$i"); addProperty("createDate", "2024-01-01 10:00:00"); addProperty("payDate", "2024-01-01 10:00:00")
            })
        }
        // Built directly instead of through open, so the controller can be paused and resumed
        // later.
        val screen = Robolectric.buildActivity(WalletActivity::class.java).setup()
        val adapter = screen.get().findViewById<RecyclerView>(R.id.rv_consumer_details).adapter as WalletAdapter
        // page 1 is asked for on create and again on resume; both answers are in before load-more
        val calls = (RetrofitHttp.getRetrofit(0).callFactory() as OkHttpClient).dispatcher()
        // Waits for both page-1 answers to land before load-more starts, so neither can arrive
        // late and be appended.
        TestHost.idleUntil("page 1") { adapter.data.size == 10 && calls.runningCallsCount() == 0 }
        // Requests page 2 as reaching the list's end would.
        adapter.loadMoreModule.loadMoreToLoading()
        TestHost.idleUntil("page 2") { adapter.data.size == 15 }
        // Resuming makes the screen ask for page 1 again.
        screen.pause().resume()
        TestHost.idleUntil("the answers on coming back") { calls.runningCallsCount() == 0 }
        // One more idle delivers anything the last answers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        // Sorting ignores row order. Any duplicate or missing amount breaks the match with 1 to
        // 15.
        assertEquals((1..15).toList(), adapter.data.map { it.payAmount.toInt() }.sorted())
    }
}
