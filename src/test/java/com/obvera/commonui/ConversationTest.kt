/*
 * Checks the parent's IM conversation with the expert from three sides: the news tab's chat list
 * opening a chat, the list reordering when a newer conversation arrives, and, inside a chat, the
 * extension request and the message search that names the other party by nickname. setUp resets
 * the u3 conversation to one known text before each test, so list order and search results start
 * from the same state. chatList builds the news tab in a bare FragmentActivity and returns both
 * the host, whose started activities the tests read, and the conversation list layout.
 */
package com.obvera.commonui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.easeui.modules.conversation.EaseConversationListLayout
import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonui.activity.SearchRecordsActivity
import com.obvera.commonui.activity.SingleChatSetActivity
import com.obvera.commonui.adapter.SearchRecordsAdapter
import com.obvera.commonui.dialog.MessageDialog
import com.obvera.commonui.fragment.news.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The parent's conversations with expert Zhao Yun (user 3, IM id u3). */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {
    @get:Rule
    val backend = TestHost.Backend("13800000002", "parent123")
    private val server get() = backend.server

    @Before
    fun setUp() {
        // Passing true also deletes the conversation's stored messages, so messages from an
        // earlier test cannot reach the list or the search.
        EMClient.getInstance().chatManager().deleteConversation("u3", true)
        // This is the text that the search in the third test must find, and it gives u3 a last
        // message for the list to show.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Does he need more sleep?", "u3"))
    }

    private fun conversation() = EMClient.getInstance().chatManager().getConversation("u3", EMConversation.EMConversationType.Chat, false)

    /** The parent's shell shows the news tab as NewsFragment(2); its user page lists the chats. */
    private fun chatList(): Pair<FragmentActivity, EaseConversationListLayout> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frame = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(frame)
        host.supportFragmentManager.beginTransaction().add(frame.id, NewsFragment(2)).commitNow()
        // Switches the tab to its user page, where the chat list is the pager's item 1.
        host.findViewById<TextView>(R.id.user_tv).performClick()
        val pager = host.findViewById<ViewPager>(R.id.news_viewpager)
        // requireView throws when that page's fragment has no view, so the user page must already
        // have been created when this runs.
        return host to (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(1).requireView() as EaseConversationListLayout
    }

    @Test
    fun theNewsTabListsTheConversationAndOpensIt() {
        val (host, list) = chatList()
        // newest first
        assertEquals("u3", (list.getItem(0).info as EMConversation).conversationId())

        // Robolectric records the started intent instead of launching ChatActivity, so the intent
        // is read back from the host's shadow.
        TestHost.tapRow(list, 0)
        val chat = shadowOf(host).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("u3", chat.getStringExtra("conversationId"))
    }

    @Test
    fun aTextMessageArrivingWhileTheChatListIsShownIsListed() {
        val (host, list) = chatList()
        val me = EMClient.getInstance().currentUser
        // Sending a text to the current user creates a second conversation, and its message is
        // newer than the one sent in setUp.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hi", me))
        // newest first
        assertEquals(me, (list.getItem(0).info as EMConversation).conversationId())
        // u3 has dropped to row 1 below the new conversation, and that row still opens the u3
        // chat.
        TestHost.tapRow(list, 1)
        assertEquals("u3", shadowOf(host).nextStartedActivity.getStringExtra("conversationId"))
    }

    @Test
    fun inTheChatTheParentAsksForMoreTimeAndFindsAnEarlierMessage() {
        val now = System.currentTimeMillis() / 1000
        // The same paid, half-hour consultation as in ChatTest; the extend button is waited for
        // below until the chat has checked it.
        server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 30)
            addProperty("startTime", now); addProperty("endTime", now + 1800); addProperty("finish", 0)
            addProperty("apply", 0); addProperty("evaluateId", 0); addProperty("settlement", 0)
        })
        val chat = TestHost.open(ChatActivity::class.java) { ChatActivity.userChatStart(it, "u3", false, "Zhao Yun") }
        val extend = chat.findViewById<Button>(R.id.btn_long)
        TestHost.idleUntil("the consultation check") { extend.visibility == View.VISIBLE }

        // a parent asks the expert to extend
        extend.performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<Button>(R.id.btn_go).performClick()
        // The confirmed request goes into the conversation as a custom message, so it is now the
        // last message there.
        val request = conversation().lastMessage.body as EMCustomMessageBody
        assertEquals("orderConfirm", request.event())
        // params compares as a map of strings, so value and clickState are the strings "1" and
        // "0", not numbers.
        assertEquals(mapOf("type" to "extendOrder", "value" to "1", "clickState" to "0"), request.params)

        // the expert has a nickname; a search row names the other party by it
        val me = EMClient.getInstance().currentUser
        val signIn = object : EMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String) {}
            override fun onProgress(progress: Int, status: String) {}
        }
        // updateOwnInfo changes the signed-in user's info, so the test signs in as u3, sets the
        // nickname, then signs back in as the parent; the callbacks ignore the outcome.
        EMClient.getInstance().logout(false)
        EMClient.getInstance().loginWithToken("u3", "token", signIn)
        EMClient.getInstance().userInfoManager().updateOwnInfo(EMUserInfo().apply { nickname = "Zhao Yun" }, object : EMValueCallBack<String> {
            override fun onSuccess(value: String) {}
            override fun onError(error: Int, errorMsg: String) {}
        })
        EMClient.getInstance().logout(false)
        EMClient.getInstance().loginWithToken(me, "token", signIn)

        // Goes from the menu to chat settings to record search; each screen is built by hand from
        // the intent that the screen before it started.
        chat.baseMenuView.performClick()
        val settings = Robolectric.buildActivity(SingleChatSetActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.search_cl).performClick()
        val search = Robolectric.buildActivity(SearchRecordsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val query = search.findViewById<EditText>(R.id.query)
        query.setText("more sleep")
        // Fires the keyboard's search action, which is what runs the query here.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = search.findViewById<RecyclerView>(R.id.rv_list).adapter as SearchRecordsAdapter
        // Only the text from setUp comes back: "more sleep" matches inside that sentence, and the
        // extension request, a custom message, does not appear.
        assertEquals(listOf("Does he need more sleep?"), found.data.map { (it.body as com.hyphenate.chat.EMTextMessageBody).message })
        val row = com.obvera.parent.ParentHost.row(search.findViewById(R.id.rv_list), 0)
        assertEquals("Zhao Yun", row.findViewById<TextView>(R.id.name).text.toString())
    }
}
