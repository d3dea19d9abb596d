/*
 * Shows the parent's news tab inside a bare FragmentActivity and checks its alerts. Opening an
 * alert marks it read on the backend, and a long press on the system page deletes it. After the
 * activity is recreated, the alert list loads again. firstRow forces a measure and layout pass so
 * the list has created its row views before a row is read or clicked.
 */
package com.obvera.commonui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvera.commonui.fragment.news.NewsFragment
import com.obvera.commonutils.dialog.PromptDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    private val server get() = backend.server

    /**
     * Looked up again on each call, so it returns null once the message has been deleted.
     */
    private fun welcome() = server.store().first("messages") { it.get("title").asString == "Welcome" }

    private fun firstRow(list: RecyclerView): View {
        // Without a layout pass RecyclerView creates no view holders, so
        // findViewHolderForAdapterPosition would return null; 480 by 800 px leaves room for the
        // first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun aParentReadsAnAlertAndDeletesItFromTheSystemList() {
        // The parent's shell shows the news tab as NewsFragment(2).
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frame = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(frame)
        host.supportFragmentManager.beginTransaction().add(frame.id, NewsFragment(2)).commitNow()
        val pager = host.findViewById<ViewPager>(R.id.news_viewpager)

        // Resolves the page shown at the moment of each call, so it follows the pager when the tab
        // changes.
        fun pageList(): RecyclerView =
            (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem).requireView().findViewById(R.id.common_list)

        // Waits for a bound title as well as a non-zero count before the row is read.
        TestHost.idleUntil("the alerts") { pageList().adapter!!.itemCount > 0 && firstRow(pageList()).findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        val row = firstRow(pageList())
        assertEquals("Welcome", row.findViewById<TextView>(R.id.tv_title).text.toString())
        row.performClick()
        TestHost.idleUntil("the read mark") { welcome().get("read").asInt == 1 }

        host.findViewById<TextView>(R.id.system_tv).performClick()
        // The system tab is page 2 of the pager.
        assertEquals(2, pager.currentItem)
        TestHost.idleUntil("the system list") { pageList().adapter!!.itemCount > 0 && firstRow(pageList()).findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        firstRow(pageList()).performLongClick()
        val prompt = ShadowDialog.getLatestDialog() as PromptDialog
        prompt.findViewById<TextView>(R.id.confirm_btn).performClick()
        TestHost.idleUntil("the deletion") { welcome() == null }
        // No messages remain for user 2, so the welcome alert was the only message the parent had.
        assertTrue(server.store().where("messages") { it.get("uid").asLong == 2L }.isEmpty())
    }

    @Test
    fun theNewsTabComesBackWithItsAlertsWhenThePhoneTurns() {
        val shell = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        shell.get().supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment(2)).commitNow()
        // recreate destroys and rebuilds the activity; the restored news fragment is the only
        // fragment in the new manager.
        val news = shell.recreate().get().supportFragmentManager.fragments.single()
        // The first child page holds the alert list that must reload after the rebuild.
        val alerts = news.childFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the alerts") { alerts.adapter!!.itemCount > 0 && firstRow(alerts).findViewById<TextView>(R.id.tv_title).text.toString() == "Welcome" }
    }
}
