/*
 * Robolectric tests that drive the parent app's activity screens and then check the rule's server
 * store. openActivity is the shared way in: the home's "more" link, the list it opens, then one
 * activity's page chosen by name. Both sign-up tests start there. The free test signs up, checks
 * the history screen, then reopens the same page and enters a result by hand. The paid test goes
 * through the payment screen and the wallet. The third test opens the entry choice directly.
 */
package com.obvera.parent

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.parent.ParentHost.parent
import com.obvera.parent.home.adapter.HealthTypeMoreAdapter
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.common.CommonWebActivity
import com.obvera.parent.home.common.EnterActivity
import com.obvera.parent.home.fragment.HomeFragment
import com.obvera.parent.home.myactive.ActiveRecordActivity
import com.obvera.parent.home.myactive.ActiveRecordAdapter
import com.obvera.parent.pay.CommonPayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own backend; server is
     * how tests seed and read its store.
     */
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    /** As the home's "more" link lists the recommended activities, each row by its name, and a row opens its page. */
    private fun openActivity(name: String): CommonWebActivity {
        val home = ParentHost.show(HomeFragment())
        home.requireView().findViewById<TextView>(R.id.tv_more_active).performClick()
        val more = ParentHost.next(home.requireActivity(), AllTabActivity::class.java)
        TestHost.idleUntil("the more list") { more.supportFragmentManager.fragments.isNotEmpty() }
        val list = more.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.common_list)
        // The list must hold exactly two activities. indexOfFirst picks the row for the given
        // name, and the check on the row's text confirms that the row shown matches the data
        // looked up.
        TestHost.idleUntil("the activities") { (list.adapter as HealthTypeMoreAdapter).data.size == 2 }
        val row = ParentHost.row(list, (list.adapter as HealthTypeMoreAdapter).data.indexOfFirst { it.name == name })
        assertEquals(name, row.findViewById<TextView>(R.id.health_type_name_tv).text.toString())
        row.performClick()
        return ParentHost.next(more, CommonWebActivity::class.java)
    }

    @Test
    fun aFreeActivityIsSignedUpForAndItsResultEntered() {
        val page = openActivity("Spring rope-skipping challenge")
        // Waiting until the button reads sign_up makes sure the page has loaded its state before
        // the click.
        TestHost.idleUntil("the activity") { page.findViewById<TextView>(R.id.tv_btn).text.toString() == page.getString(R.string.sign_up) }
        page.findViewById<FrameLayout>(R.id.fl_btn).performClick()
        TestHost.idleUntil("the sign-up") { ShadowDialog.getLatestDialog() is SuccessDialog }
        // The sign-up for activity id 1 must belong to user 2.
        val signUp = server.store().first("actSignUps") { it.get("actId").asInt == 1 }
        assertEquals(2, signUp.get("userId").asInt)

        // A separately opened history screen must read back exactly one record, carrying this
        // activity's name.
        val history = TestHost.open(ActiveRecordActivity::class.java) { ActiveRecordActivity.start(it) }
        val records = history.findViewById<RecyclerView>(R.id.common_list).adapter as ActiveRecordAdapter
        TestHost.idleUntil("the sign-up history") { records.data.size == 1 }
        assertEquals("Spring rope-skipping challenge", records.data[0].name)

        // Signed up, the page's button enters the result: a rope motion, so the rope is offered; by hand here.
        val signedUp = openActivity("Spring rope-skipping challenge")
        // Once signed up, the same button reads enter_data. Waiting for that text shows the
        // reopened page has loaded the new state.
        TestHost.idleUntil("the activity") { signedUp.findViewById<TextView>(R.id.tv_btn).text.toString() == signedUp.getString(R.string.enter_data) }
        signedUp.findViewById<FrameLayout>(R.id.fl_btn).performClick()
        val choice = ParentHost.next(signedUp, EnterActivity::class.java)
        assertEquals(View.VISIBLE, choice.findViewById<View>(R.id.boot_device_layout).visibility)
        choice.findViewById<View>(R.id.manual_entry_layout).performClick()
        val entry = ParentHost.next(choice, CommonEnterActivity::class.java)
        // Two target rows are expected. The checks below find 120 and 60 both in motionTargetList
        // order and in num and duration, so the first target feeds num and the second feeds
        // duration.
        val targets = ParentHost.targets(entry, 2)
        ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).setText("120")
        ParentHost.row(targets, 1).findViewById<EditText>(R.id.et_target).setText("60")
        entry.findViewById<EditText>(R.id.et_remark).setText("Kept going")
        entry.findViewById<Button>(R.id.btn_save).performClick()
        TestHost.idleUntil("the result") { signUp.get("completeStatus").asInt == 2 }
        val entered = signUp.getAsJsonArray("motionTargetList")
        assertEquals("120", entered[0].asJsonObject.get("data").asString)
        assertEquals("60", entered[1].asJsonObject.get("data").asString)
        assertEquals("120", signUp.get("num").asString)
        assertEquals("60", signUp.get("duration").asString)
        assertEquals("Kept going", signUp.get("remark").asString)
        TestHost.idleUntil("the entry screen to close") { entry.isFinishing }
    }

    @Test
    fun theRopeIsOfferedOnlyForADefaultStudent() {
        // No student has been made the default yet: the rope choice leads nowhere.
        val choice = TestHost.open(EnterActivity::class.java) { EnterActivity.start(it, 1, 1, null, "跳绳") }
        // The rope choice must start no screen and must leave the choice screen open.
        choice.findViewById<android.widget.LinearLayout>(R.id.boot_device_layout).performClick()
        assertNull(shadowOf(choice).nextStartedActivity)
        assertFalse(choice.isFinishing)
    }

    @Test
    fun aPaidActivityIsPaidFromTheWallet() {
        // The more list opens it with its price.
        val page = openActivity("Summer run")
        TestHost.idleUntil("the activity") { page.findViewById<TextView>(R.id.tv_btn).text.toString() == page.getString(R.string.sign_up) }
        // For this priced activity the same tap opens CommonPayActivity instead of signing up at
        // once.
        page.findViewById<FrameLayout>(R.id.fl_btn).performClick()
        val pay = ParentHost.next(page, CommonPayActivity::class.java)
        assertEquals("￥9.9", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        val wallet = pay.findViewById<RadioButton>(R.id.balance_rb)
        // The balance text arrives after the screen opens, so the wallet is chosen only once 100.0
        // shows.
        TestHost.idleUntil("the balance") { wallet.text.contains("100.0") }
        wallet.performClick()
        pay.findViewById<Button>(R.id.btn_confirm).performClick()
        // A sign-up for activity 2 appears only after the payment has gone through.
        TestHost.idleUntil("the sign-up") { server.store().first("actSignUps") { it.get("actId").asInt == 2 } != null }
        // 100.0 less the price of 9.9 leaves 90.1. The 1e-9 tolerance allows for rounding when
        // decimal amounts are held as doubles.
        assertEquals(90.1, server.parent().get("amount").asDouble, 1e-9)
    }
}
