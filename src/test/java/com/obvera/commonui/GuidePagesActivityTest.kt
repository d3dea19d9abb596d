/*
 * Checks the guide pages for both of their types. Type 1 pages through three pages; on the last
 * page the dots give way to a start button, and start posts one login-selection event. Type 2
 * closes on skip without posting anything. An EventCatcher is on the bus for the length of each
 * test so that the posted events can be asserted.
 */
package com.obvera.commonui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.obvera.commonui.login.GuidePagesActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuidePagesActivityTest {
    private val catcher = EventCatcher()

    @Before
    fun setUp() {
        Kit.init(RuntimeEnvironment.getApplication())
        SpUtils.init(RuntimeEnvironment.getApplication())
        BusUtils.register(catcher)
    }

    @After
    fun tearDown() = BusUtils.unregister(catcher)

    @Test
    fun firstRunPagesThroughAndStartTakesTheUserToLogin() {
        // WelcomeActivity opens the guide with type 1 on the first run.
        val intent = Intent(RuntimeEnvironment.getApplication(), GuidePagesActivity::class.java).putExtra("type", 1)
        val activity = Robolectric.buildActivity(GuidePagesActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.page_view)
        val dots = activity.findViewById<LinearLayout>(R.id.page_dot)
        val start = activity.findViewById<View>(R.id.page_skip)
        // Three pages, with one dot per page.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, dots.childCount)

        // Setting currentItem directly runs the same page-change handling a swipe would, without
        // any touch events.
        pager.currentItem = 1
        assertEquals(View.VISIBLE, dots.visibility)
        assertEquals(View.INVISIBLE, start.visibility)
        // Page 2 is the last of the three: the dots hide and the start button shows.
        pager.currentItem = 2
        assertEquals(View.INVISIBLE, dots.visibility)
        assertEquals(View.VISIBLE, start.visibility)

        start.performClick()
        // Exactly one event is posted, and it is the login selection.
        assertEquals(listOf(CommonEvent.SKIP_LOGIN_SELECT), catcher.types())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipFromAboutOnlyClosesTheGuide() {
        // AboutActivity opens the guide with type 2: skipping must not send the user to login.
        val intent = Intent(RuntimeEnvironment.getApplication(), GuidePagesActivity::class.java).putExtra("type", 2)
        val activity = Robolectric.buildActivity(GuidePagesActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.skip_btn).performClick()
        assertTrue(catcher.types().isEmpty())
        assertTrue(activity.isFinishing)
    }
}
