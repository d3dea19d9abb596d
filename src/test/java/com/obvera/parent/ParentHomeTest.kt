package com.obvera.parent

import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.obvera.commonui.TestHost
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.course.CourseFragment
import com.obvera.commonui.personal.WebActivity
import com.obvera.parent.home.adapter.HealthClassTypeAdapter
import com.obvera.parent.home.adapter.HealthTypeMoreAdapter
import com.obvera.parent.home.adapter.PsychologicalTestAdapter
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.fragment.HomeFragment
import com.obvera.parent.mine.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParentHomeTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    @Test
    fun theHomeShowsTheDefaultStudentAndTheMineTabTheParent() {
        val shell = ParentHost.show(ParentFragment())
        val view = shell.requireView()
        TestHost.idleUntil("the default student") { view.findViewById<TextView>(R.id.tv_now_student).text.toString() == "Wang Xiaoming" }
        assertEquals("Sunrise Primary School", view.findViewById<TextView>(R.id.tv_now_school).text.toString())
        assertEquals(1, SpUtils.getIntSp("sp_default_student_id"))
        val categories = view.findViewById<RecyclerView>(R.id.health_class_type_list).adapter as HealthClassTypeAdapter
        TestHost.idleUntil("the health categories") { categories.data.size == 2 }
        assertEquals("Eyesight", categories.data[0].title)

        view.findViewById<LinearLayout>(R.id.mine_layout).performClick()
        TestHost.idleUntil("the mine tab") { shell.childFragmentManager.fragments.any { it is MineFragment } }
        val mine = shell.childFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        TestHost.idleUntil("the parent's name") { mine.requireView().findViewById<TextView>(R.id.name_tv)?.text.toString() == "Wang Fang" }
    }

    @Test
    fun aHealthCategoryOpensItsClassesAndAClassItsPage() {
        val home = ParentHost.show(HomeFragment())
        val categories = home.requireView().findViewById<RecyclerView>(R.id.health_class_type_list)
        TestHost.idleUntil("the health categories") { (categories.adapter as HealthClassTypeAdapter).data.size == 2 }
        ParentHost.row(categories, 1).performClick()
        val tabs = ParentHost.next(home.requireActivity(), AllTabActivity::class.java)
        assertEquals("Posture", tabs.titleTv.text.toString())
        TestHost.idleUntil("the category's page") { tabs.supportFragmentManager.fragments.isNotEmpty() }
        val list = tabs.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the classes") { (list.adapter as HealthTypeMoreAdapter).data.isNotEmpty() }
        assertEquals("Sitting straight", (list.adapter as HealthTypeMoreAdapter).data[0].title)
        ParentHost.row(list, 0).performClick()
        val page = shadowOf(tabs).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(3, page.getIntExtra("type", 0))
    }

    @Test
    fun theCourseTabLoadsTheCoursePageWithTheToken() {
        val course = ParentHost.show(CourseFragment())
        val web = course.requireView().findViewById<WebView>(R.id.course_web_view)
        assertEquals(RetrofitHttp.getWebUrl() + "AIVISIONH5/#/pages/course/course?token=" + SpUtils.getStringSp("sp_token"),
            shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aClassTestIsListedAndOpensItsPaper() {
        // A mood test Wang Xiaoming's teacher published to his class.
        val test = server.store().insert("tests", JsonParser.parseString(
            """{"createId": 1, "schoolId": "1", "status": 1, "name": "Spring mood check", "type": "1", "typeName": "Mood",
               "testpaperId": "1", "startDate": "2024-01-01 08:00:00", "endDate": "2099-12-31 23:59:59",
               "classes": [{"classId": "1", "className": "Class 1", "gradeId": "1", "gradeName": "Grade 1"}]}""").asJsonObject)
        val home = ParentHost.show(HomeFragment())
        val options = home.requireView().findViewById<RecyclerView>(R.id.options_list)
        ParentHost.row(options, 6).performClick()
        val tabs = ParentHost.next(home.requireActivity(), AllTabActivity::class.java)
        TestHost.idleUntil("the test tabs") { tabs.supportFragmentManager.fragments.isNotEmpty() }
        val all = tabs.supportFragmentManager.fragments.filterIsInstance<AllTabFragment>().first()
        val list = all.requireView().findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the test") { (list.adapter as PsychologicalTestAdapter).data.size == 1 }
        assertEquals("Spring mood check", ParentHost.row(list, 0).findViewById<TextView>(R.id.tv_name).text.toString())
        ParentHost.row(list, 0).performClick()
        // Not answered yet: the paper opens to be answered.
        val paper = shadowOf(tabs).nextStartedActivity
        assertEquals(WebActivity::class.java.name, paper.component!!.className)
        assertEquals(8, paper.getIntExtra("type", 0))
        assertEquals(test.get("id").asString, paper.getStringExtra("id"))
    }
}
