/*
 * Walks a teacher through joining a class from an invitation. The invitation screen loads the
 * school and class from the backend, and submit opens the subject choice. Picking a subject and
 * continuing records the teacher on the class in the backend store. The test waits for each
 * backend answer before it reads the screen or the store.
 */
package com.obvera.commonui

import android.widget.Button
import android.widget.TextView
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.login.AddClassActivity
import com.obvera.commonui.login.SubjectActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JoinClassTest {
    @get:Rule
    val backend = TestHost.Backend("13800000001", "teacher123")
    private val server get() = backend.server

    @Test
    fun aTeacherJoinsTheClassOfAnInvitationWithASubject() {
        // MainActivity opens the invitation scanned from a class QR code: class 3 (Grade 3) of school 1.
        val invitation = TestHost.open(AddClassActivity::class.java) { AddClassActivity.start(it, "3", "3", "1") }
        TestHost.idleUntil("the class") { invitation.findViewById<TextView>(R.id.tv_class).text.isNotEmpty() }
        assertEquals("Sunrise Primary School", invitation.findViewById<TextView>(R.id.tv_school).text.toString())
        // The screen joins the grade and class names with no space between them.
        assertEquals("Grade 3Class 1", invitation.findViewById<TextView>(R.id.tv_class).text.toString())
        invitation.findViewById<Button>(R.id.btn_submit).performClick()

        val subject = Robolectric.buildActivity(SubjectActivity::class.java, shadowOf(invitation).nextStartedActivity).setup().get()
        // Choice 1 on the subject screen is Maths.
        TestHost.pick(subject, 1)
        assertEquals("Maths", subject.findViewById<TextView>(R.id.item_tv).text.toString())
        subject.findViewById<Button>(R.id.btn_next).performClick()
        TestHost.idleUntil("joining") { ShadowDialog.getLatestDialog() is RegisterSuccessDialog }

        // The join is looked up by the invitation's class id 3; teacherId 1 is expected for the
        // signed-in teacher.
        val joined = server.store().first("classTeachers") { it.get("classId").asLong == 3L }!!
        assertEquals(1L, joined.get("teacherId").asLong)
        assertEquals("Maths", joined.get("subject").asString)
    }
}
