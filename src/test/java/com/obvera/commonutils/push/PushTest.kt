/*
 * Drives the app's push receiver with broadcasts built like the push SDK's intents, then checks
 * what it posts. A message of type "1" with a uid is posted on the event bus as a PushBean and
 * brings up a PromptDialog titled remote_login_title, whose confirm button posts LOG_OUT. A
 * notification click whose url is a known link posts a sticky page event; an unknown link posts
 * none. The test registers itself on the default bus in setUp and collects every CommonEvent in
 * events, so assertions read exactly what the code under test posted. tearDown unregisters and
 * drops sticky events so one test's posts don't reach the next.
 */
package com.obvera.commonutils.push

import android.content.Intent
import com.obvera.commonutils.R
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.PushBean
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.text
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.waitFor
import com.tencent.android.tpush.XGPushBaseReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by onEvent in delivery order: index 0 is the first event posted and last() the
     * latest.
     */
    private val events = ArrayList<CommonEvent>()

    @Subscribe
    fun onEvent(event: CommonEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        Kit.init(app)
        SpUtils.init(app)
        // no screen of an earlier test listens on the bus (a home would take the page event)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Registering after the reset subscribes the test on the new instance that the next
        // EventBus.getDefault() creates.
        BusUtils.register(this)
    }

    @After
    fun tearDown() {
        BusUtils.unregister(this)
        // Sticky events are held by the bus, not by the subscriber, so unregistering alone would
        // leave them for getStickyEvent in a later test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Sends an explicit broadcast to this package carrying the SDK's extras, so the app's own
     * receiver handles it like a real push. Title and content are fixed; only the action, the
     * custom JSON and the feedback type vary, and feedbackType is read only by feedback actions.
     */
    private fun deliver(action: String, customContent: String, feedbackType: Int = 0) {
        app.sendBroadcast(
            Intent(action).setPackage(app.packageName)
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, feedbackType)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "title")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "content")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent)
        )
    }

    @Test
    fun signedInElsewhereMessageShowsTheDialogThatLogsOut() {
        SpUtils.putSp("sp_token", "token")
        // ScannerActivity is only the foreground screen the prompt is shown over; nothing about
        // scanning is checked here.
        val activity = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()

        deliver(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, """{"type":"1","uid":"u1"}""")
        // The assertions below read events[0], so the test first waits for at least one event to
        // arrive.
        waitFor { events.isNotEmpty() }

        // The JSON's type and uid come back as strings on the event's PushBean: "1" and "u1".
        val push = events[0].`object` as PushBean
        assertEquals(listOf("1", "u1"), listOf(push.type, push.uid))
        // getLatestDialog returns the most recently shown dialog; the cast checks that the push
        // built a PromptDialog and not some other dialog.
        val dialog = ShadowDialog.getLatestDialog() as PromptDialog
        assertTrue(dialog.isShowing)
        val view = dialog.window!!.decorView
        assertEquals(activity.getString(R.string.remote_login_title), view.text(R.id.title_tv))
        // Confirming closes the dialog and posts LOG_OUT after the push event, so it is the last
        // entry in events.
        view.findViewById<android.view.View>(R.id.confirm_btn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(CommonEvent.LOG_OUT, events.last().type)
    }

    @Test
    fun notificationClickPostsThePageEvent() {
        // With FEEDBACK_NOTIFICATION_CLICKED, the url in the custom content picks the page: the
        // task link with id=5 gives PUSH_TO_TASK with 5 as its object.
        deliver(XGPushBaseReceiver.ACTION_FEEDBACK, """{"url":"aivistion://task?id=5"}""",
            XGPushBaseReceiver.FEEDBACK_NOTIFICATION_CLICKED)
        // The page event is posted sticky, so it is read from the bus with getStickyEvent rather
        // than taken from events.
        waitFor { EventBus.getDefault().getStickyEvent(CommonEvent::class.java) != null }
        val event = EventBus.getDefault().getStickyEvent(CommonEvent::class.java)
        assertEquals(CommonEvent.PUSH_TO_TASK, event.type)
        // The object is parsed from its string form, so the check passes whether the id is carried
        // as a string or as a number.
        assertEquals(5, event.`object`.toString().toInt())

        // A link the app does not know posts nothing.
        EventBus.getDefault().removeAllStickyEvents()
        deliver(XGPushBaseReceiver.ACTION_FEEDBACK, """{"url":"https://example.invalid/page"}""",
            XGPushBaseReceiver.FEEDBACK_NOTIFICATION_CLICKED)
        waitFor { true }
        // The earlier task event was removed above, so a null here shows that the https link
        // posted no sticky CommonEvent.
        assertEquals(null, EventBus.getDefault().getStickyEvent(CommonEvent::class.java))
    }
}
