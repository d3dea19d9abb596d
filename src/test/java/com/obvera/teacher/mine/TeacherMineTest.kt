/*
 * Runs the teacher's class screens under Robolectric against the rule's backend, going from the
 * class list to one class's students, then its share and code buttons, and then a student's
 * profile. Each step waits with Screens.idleUntil for data to load and reaches the next screen
 * through Screens.next or the started intent.
 */
package com.obvera.teacher.mine

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.commonui.personal.WebActivity
import com.obvera.teacher.R
import com.obvera.teacher.Screens
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeacherMineTest {
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    private val server get() = backend.server

    @Test
    fun myClassesLeadToTheirStudentsAStudentsProfileAndTheClassCode() {
        val classes = TestHost.open(MyClassActivity::class.java) { MyClassActivity.start(it) }
        val classList = classes.findViewById<RecyclerView>(R.id.my_class_list)
        Screens.idleUntil("the classes") { (classList.adapter as MyClassAdapter).data.size == 2 }
        // The class name is the grade and class joined with no separator, and row 1 is the second
        // of the two classes.
        assertEquals("Grade 1Class 2", Screens.row(classList, 1).findViewById<TextView>(R.id.class_name_tv).text.toString())
        Screens.row(classList, 1).performClick()

        val students = Screens.next(classes, MyStudentActivity::class.java)
        val studentList = students.findViewById<RecyclerView>(R.id.my_student_list)
        Screens.idleUntil("the students") { (studentList.adapter as MyStudentAdapter).data.size == 1 }
        assertEquals("Grade 1Class 2", students.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("Liu Yang", Screens.row(studentList, 0).findViewById<TextView>(R.id.my_student_name_tv).text.toString())

        // the invitation goes to WeChat's share, which this machine lacks
        students.findViewById<android.widget.Button>(R.id.btn_invitation).performClick()
        assertEquals("请先安装微信！", com.obvera.commonutils.lastToastText())

        students.findViewById<ImageView>(R.id.iv_code).performClick()
        // The code icon starts WebActivity, and the intent must carry a type of 22 and a classId
        // of 2, the class opened from row 1.
        val code = shadowOf(students).nextStartedActivity
        assertEquals(WebActivity::class.java.name, code.component!!.className)
        assertEquals(22, code.getIntExtra("type", 0))
        assertEquals(2, code.getIntExtra("classId", 0))

        Screens.row(studentList, 0).performClick()
        val profile = Screens.next(students, StudentProfileActivity::class.java)
        // The profile loads asynchronously, so the name field filling in marks the point where the
        // other fields can be checked.
        Screens.idleUntil("the profile") { profile.findViewById<TextView>(R.id.name_tv).text.isNotEmpty() }
        assertEquals("Liu Yang", profile.findViewById<TextView>(R.id.name_tv).text.toString())
        assertEquals("2016-02-10", profile.findViewById<TextView>(R.id.birth_tv).text.toString())
        assertEquals("Sunrise Primary School", profile.findViewById<TextView>(R.id.school_tv).text.toString())
    }
}
