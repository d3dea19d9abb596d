package com.obvera.parent

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.home.adapter.HealthClassTypeAdapter
import com.obvera.parent.mine.MineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentHomeTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParentHost.startBackend()
        ParentHost.signIn()
    }

    @After
    fun tearDown() = server.stop()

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
}
