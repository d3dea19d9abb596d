/*
 * Shows AgreementDialog over an empty Activity and checks what its text links and buttons do, with
 * Kit and SpUtils initialised on the test application before each test. One test follows the
 * second link to WebActivity and then agrees; the other disagrees. Both require the listener to
 * hear the choice and the dialog to close.
 */
package com.obvera.commonui

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import com.obvera.commonui.dialog.AgreementDialog
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgreementDialogTest {

    @Before
    fun setUp() {
        Kit.init(RuntimeEnvironment.getApplication())
        SpUtils.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun linksOpenTheAgreementPagesAndAgreeingCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var answer = ""
        val dialog = AgreementDialog(host)
        dialog.setOnAgreeListener(object : AgreementDialog.OnAgreeListener {
            override fun onAgree() { answer = "agree" }
            override fun onDisagree() { answer = "disagree" }
        })
        dialog.show()

        val textView = dialog.findViewById<TextView>(R.id.agreement_tv)
        val text = textView.text as Spanned
        // Sorting by start position makes links[0] the first link in reading order, whatever order
        // getSpans returns them in.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("User Agreement", "Privacy Policy"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })

        // Calling onClick directly does what a tap on the Privacy Policy link would; the started
        // intent is then read back from the host.
        links[1].onClick(textView)
        val page = shadowOf(host).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The page is chosen by webKey, and title carries the visible link text.
        assertEquals("Privacy_Policy", page.getStringExtra("webKey"))
        assertEquals("Privacy Policy", page.getStringExtra("title"))

        dialog.findViewById<Button>(R.id.btn_agree).performClick()
        assertEquals("agree", answer)
        // Agreeing both reports to the listener and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disagreeingIsReported() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var disagreed = false
        val dialog = AgreementDialog(host)
        dialog.setOnAgreeListener(object : AgreementDialog.OnAgreeListener {
            override fun onAgree() {}
            override fun onDisagree() { disagreed = true }
        })
        dialog.show()
        dialog.findViewById<Button>(R.id.btn_disagree).performClick()
        assertTrue(disagreed)
        assertFalse(dialog.isShowing)
    }
}
