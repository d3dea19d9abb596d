/*
 * Runs a paid consultation end to end against the TestHost backend, signed in as a parent. A
 * consult record is seeded, and the chat screen opens on it. Once the screen's check completes,
 * the end button appears. A typed message lands in the IM conversation, and confirming the end
 * dialog marks the record finished. find locates views by type rather than by id.
 */
package com.obvera.commonui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMTextMessageBody
import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonui.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    private val server get() = backend.server

    /**
     * Searches depth-first in child order and returns the first view that is an instance of type,
     * or null when there is none.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun aParentChatsWithTheExpertAndEndsThePaidConsultation() {
        // A consultation the parent has paid for with expert Zhao Yun (user 3, IM id u3), started now.
        val now = System.currentTimeMillis() / 1000
        // Times are in seconds: endTime is 1800 s after startTime, so the consultation is still
        // running when the chat opens; finish 0 is the value that ending it must turn into 1.
        val consult = server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 30)
            addProperty("startTime", now); addProperty("endTime", now + 1800); addProperty("finish", 0)
            addProperty("apply", 0); addProperty("evaluateId", 0); addProperty("settlement", 0)
        })
        val chat = TestHost.open(ChatActivity::class.java) { ChatActivity.userChatStart(it, "u3", false, "Zhao Yun") }
        val end = chat.findViewById<Button>(R.id.btn_end)
        // The end button is hidden until the chat screen has checked the consultation with the
        // backend, so the test waits rather than clicking straight away.
        TestHost.idleUntil("the consultation check") { end.visibility == View.VISIBLE }
        assertEquals("Zhao Yun", chat.titleTv.text.toString())

        val container = chat.findViewById<ViewGroup>(R.id.chat_container)
        find(container, EditText::class.java)!!.setText("My son sleeps badly.")
        container.findViewById<Button>(R.id.btn_send).performClick()
        // Passing false means the lookup does not create a conversation; one exists already
        // because sending the message put it there.
        val conversation = EMClient.getInstance().chatManager().getConversation("u3", EMConversation.EMConversationType.Chat, false)
        assertEquals("My son sleeps badly.", (conversation.allMessages.last().body as EMTextMessageBody).message)

        end.performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<Button>(R.id.btn_go).performClick()
        TestHost.idleUntil("the end of the consultation") { end.visibility == View.GONE }
        // Read from the record that insert returned above, after the end was confirmed.
        assertEquals(1, consult.get("finish").asInt)
        assertEquals(chat.getString(R.string.ask_end), chat.findViewById<TextView>(R.id.tv_time).text.toString())
    }
}
