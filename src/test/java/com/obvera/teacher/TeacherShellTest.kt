/*
 * Exercises the teacher side of the app against the TestHost backend. It covers the bottom-tab
 * shell, the school list, the health classroom, the home's QR scan, and the home news pages with
 * refresh and paging. Each test reaches its screen through Screens.host, which puts
 * TeacherFragment in a bare activity, or through TestHost.open. It then waits with
 * Screens.idleUntil for the backend's answers before reading views. Store changes a test makes,
 * such as inserted ads, happen before the screen that reads them loads, or before a refresh.
 */
package com.obvera.teacher

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.commonui.fragment.news.NewsFragment
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.home.HealthClassAdapter
import com.obvera.teacher.home.HomeFragment
import com.obvera.teacher.home.healthclass.HealthClassActivity
import com.obvera.teacher.home.healthclass.HealthTypeAdapter
import com.obvera.teacher.home.healthclass.HealthTypeMoreAdapter
import com.obvera.teacher.home.healthclass.HealthTypeMoreFragment
import com.obvera.teacher.mine.MineFragment
import com.obvera.teacher.mine.SchoolListActivity
import com.obvera.teacher.mine.SchoolListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import com.obvera.commonui.login.AddClassActivity
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.customer.StartApp
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.obvera.commonui.adapter.NewsTabAdapter
import com.obvera.commonui.fragment.home.HomeNewTabFragment
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class TeacherShellTest {
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    private val server get() = backend.server

    @Test
    fun theShellOpensOnHomeAndSwitchesToNewsAndMine() {
        val activity = Screens.host(TeacherFragment())
        // fragments[0] is the hosted TeacherFragment; the tab fragments live in its child manager.
        val fragments = activity.supportFragmentManager.fragments[0].childFragmentManager
        // At start only the home tab has been added, so single finds it.
        val home = fragments.fragments.single() as HomeFragment
        val view = home.requireView()
        // The current school name is read without a wait, so it is already set when the shell is
        // set up.
        assertEquals("Sunrise Primary School", view.findViewById<TextView>(R.id.tv_now_school).text.toString())
        val classes = view.findViewById<RecyclerView>(R.id.health_class_list)
        // Waits for two health classes; the name view then shows the first one.
        Screens.idleUntil("the health classes") { (classes.adapter as HealthClassAdapter).data.size == 2 }
        assertEquals("Eye exercises", view.findViewById<TextView>(R.id.health_class_name_tv).text.toString())

        activity.findViewById<View>(R.id.mine_layout).performClick()
        // Runs the tab click's transaction now, so the fragment list below includes MineFragment.
        fragments.executePendingTransactions()
        val mine = fragments.fragments.filterIsInstance<MineFragment>().single()
        // Switching tabs hides the previous fragment rather than removing it, so home stays in the
        // manager.
        assertTrue(home.isHidden)
        // the points and the name come in two answers
        Screens.idleUntil("the points and the name") {
            mine.requireView().findViewById<TextView>(R.id.my_scores_tv).text.toString() == "120" &&
                mine.requireView().findViewById<TextView>(R.id.teacher_name_tv).text.toString() == "Li Ming"
        }

        activity.findViewById<View>(R.id.news_layout).performClick()
        fragments.executePendingTransactions()
        // Switching again shows news and hides mine; single also proves that only one NewsFragment
        // was added.
        assertFalse(fragments.fragments.filterIsInstance<NewsFragment>().single().isHidden)
        assertTrue(mine.isHidden)
    }

    @Test
    fun theSchoolListMakesTheTeacherManagerOrNot() {
        val schools = TestHost.open(SchoolListActivity::class.java) { SchoolListActivity.start(it) }
        val list = schools.findViewById<RecyclerView>(R.id.school_list)
        // The backend offers exactly one school.
        Screens.idleUntil("the schools") { (list.adapter as SchoolListAdapter).data.size == 1 }
        val row = Screens.row(list, 0)
        assertEquals("Sunrise Primary School", row.findViewById<TextView>(R.id.tv_name).text.toString())
        // Loading the list also stores the school name in SpUtils under current_depName.
        assertEquals("Sunrise Primary School", SpUtils.getStringNotSp("current_depName"))

        // After the tap, the wait below checks the store: teacher 1's manager flag must become
        // false.
        row.findViewById<Button>(R.id.btn_apply_admin).performClick()
        Screens.idleUntil("the change") { !server.store().byId("teachers", 1).get("manager").asBoolean }
        // A PromptDialog is then expected as the latest dialog.
        Screens.idleUntil("the prompt") { ShadowDialog.getLatestDialog() is PromptDialog }
    }

    @Test
    fun theHealthClassroomListsEachCategorysVideosAndOpensOne() {
        val classroom = TestHost.open(HealthClassActivity::class.java) { HealthClassActivity.start(it) }
        val categories = classroom.findViewById<RecyclerView>(R.id.health_class_list)
        // Two categories are expected, and row 0 must read Eyesight.
        Screens.idleUntil("the categories") { (categories.adapter as HealthTypeAdapter).data.size == 2 }
        assertEquals("Eyesight", Screens.row(categories, 0).findViewById<TextView>(R.id.tab_tv).text.toString())
        // The first HealthTypeMoreFragment in the manager is the page whose videos are checked.
        val page = classroom.supportFragmentManager.fragments.filterIsInstance<HealthTypeMoreFragment>()[0]
        val videos = page.requireView().findViewById<RecyclerView>(R.id.type_more_list)
        Screens.idleUntil("the videos") { (videos.adapter as HealthTypeMoreAdapter).data.isNotEmpty() }
        val video = Screens.row(videos, 0)
        assertEquals("Eye exercises", video.findViewById<TextView>(R.id.health_type_name_tv).text.toString())
        // Tapping a video starts WebActivity with the int extra type set to 3.
        video.performClick()
        val web = shadowOf(classroom).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(3, web.getIntExtra("type", 0))
    }

    @Test
    fun theHomesScanReadsAClassCodeAndOpensItsInvitation() {
        // Both saved values are set before StartApp is asked for its screens, and the last screen
        // it returns is used as the main screen.
        SpUtils.putNotSp("is_first", "1")
        SpUtils.putNotSp("sp_advertise_data", "")
        val main = StartApp.screens().last()
        main.findViewById<View>(R.id.iv_scan).performClick()
        // The scan icon starts the scanner for a result; that intent is reused both to build the
        // scanner and to route its result back.
        val scan = shadowOf(main).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, scan.intent).setup().get()
        // the code the class QR page shows, typed in as the scanner allows
        scanner.findViewById<EditText>(com.obvera.commonutils.R.id.input_et).setText("schoolId=1&gradeId=3&classId=3")
        scanner.findViewById<View>(com.obvera.commonutils.R.id.input_done_btn).performClick()
        // The scanner's result code and intent are handed to main as if the scanner had returned.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        // Main reacts to the scan result by starting AddClassActivity.
        val invitation = Screens.next(main, AddClassActivity::class.java)
        Screens.idleUntil("the class") { invitation.findViewById<TextView>(com.obvera.commonui.R.id.tv_class).text.isNotEmpty() }
        // The grade and class names are joined with no space between them.
        assertEquals("Grade 3Class 1", invitation.findViewById<TextView>(com.obvera.commonui.R.id.tv_class).text.toString())
    }

    @Test
    fun theHomesPagesListTheNewsOfTheirTypeAndRefreshWithTheHome() {
        val activity = Screens.host(TeacherFragment())
        val home = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.single() as HomeFragment
        val pager = home.requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager)
        // The pager is expected to reach three pages.
        Screens.idleUntil("the pages") { pager.adapter?.count == 3 }
        // Finds the news adapter of the given page among the home's HomeNewTabFragment children,
        // in the order the manager holds them.
        fun news(page: Int): NewsTabAdapter {
            val fragment = home.childFragmentManager.fragments.filterIsInstance<HomeNewTabFragment>()[page]
            return fragment.requireView().findViewById<RecyclerView>(com.obvera.commonui.R.id.time_dynamic_list).adapter as NewsTabAdapter
        }
        // Pages 0 and 1 each start with one news item from the backend.
        Screens.idleUntil("the news") { news(0).data.size == 1 && news(1).data.size == 1 }
        assertEquals("Welcome to the new term", news(0).data[0].title)
        // Tapping title row 1 moves the pager to page 1, whose list shows its own news.
        Screens.row(home.requireView().findViewById(R.id.rv_titles), 1).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("Rope-skipping week", news(1).data[0].title)

        // The new ad has the same port, type and coverType values that the paging test below uses,
        // and it is expected on page 0.
        server.store().insert("ads", JsonObject().apply {
            addProperty("title", "Sports day"); addProperty("port", 0); addProperty("type", 1); addProperty("coverType", "1")
        })
        home.initData() // as the pull to refresh does
        Screens.idleUntil("the refreshed news") { news(0).data.size == 2 }
        // The inserted item is listed first, ahead of the one that was already there.
        assertEquals("Sports day", news(0).data[0].title)
    }

    @Test
    fun theHomesNewsPageShowsMoreThanTenNewsWhenScrolledToTheEnd() {
        // Eleven ads are inserted; the final count of 12 below means the backend already holds one
        // more of this kind.
        repeat(11) { n ->
            server.store().insert("ads", JsonObject().apply {
                addProperty("title", "Notice $n"); addProperty("port", 0); addProperty("type", 1); addProperty("coverType", "1")
            })
        }
        val activity = Screens.host(TeacherFragment())
        val home = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.single() as HomeFragment
        Screens.idleUntil("the pages") { home.childFragmentManager.fragments.any { it is HomeNewTabFragment } }
        val list = home.childFragmentManager.fragments.filterIsInstance<HomeNewTabFragment>()[0]
            .requireView().findViewById<RecyclerView>(com.obvera.commonui.R.id.time_dynamic_list)
        val news = list.adapter as NewsTabAdapter
        // The first load stops at 10 of the 12.
        Screens.idleUntil("the first news") { news.data.size == 10 }
        Screens.row(list, 9) // lays the whole list out, down to its end
        // The remaining 2 arrive after the list's end is laid out: 10 + 2 = 12.
        Screens.idleUntil("the further news") { news.data.size == 12 }
    }
}
