/*
 * Robolectric tests of the expert role, signed in through the Backend rule with the seeded expert
 * account. They check the shell's option list and tab switch, a running consultation listed and
 * extended, the order tabs refilled after rotation, and the profile edited and sent for review.
 * Two more tests have a clicked notification open an order or the profile editor, and one uploads
 * a qualification picture. The tests insert or fetch backend rows and keep the returned
 * JsonObject. After the app acts they read it again, because the backend updates that same object
 * in place. Waiting is done by polling with Screens.idleUntil.
 */
package com.obvera.expert

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import com.obvera.commonui.activity.EditConfirmActivity
import com.obvera.expert.home.ExpertOptionAdapter
import com.obvera.expert.home.HomeFragment
import com.obvera.expert.home.consult.ConsultAdapter
import com.obvera.expert.home.consult.ConsultTabActivity
import com.obvera.expert.home.consult.OrderDetailActivity
import com.obvera.expert.mine.MineFragment
import com.obvera.expert.mine.activity.ExpertEditActivity
import com.obvera.teacher.Screens
import com.google.gson.JsonObject
import android.content.Intent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonutils.utils.SpUtils
import com.obvera.customer.StartApp
import com.tencent.android.tpush.XGPushBaseReceiver
import org.robolectric.RuntimeEnvironment
import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import com.obvera.commonui.activity.ExpertMaterialAddActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpertTest {
    @get:Rule
    val backend = TestHost.Backend("13800000003", "expert123")
    private val server get() = backend.server

    @Test
    fun theShellOpensOnHomeWhoseOptionsLeadToTheOrdersAndSwitchesToMine() {
        // The first fragment of the host activity is ExpertFragment; its child manager holds the
        // tab pages.
        val activity = Screens.host(ExpertFragment())
        val fragments = activity.supportFragmentManager.fragments[0].childFragmentManager
        val home = fragments.fragments.single() as HomeFragment
        val options = home.requireView().findViewById<RecyclerView>(R.id.options_list)
        // The adapter backing the expert home's option list holds three options.
        assertEquals(3, (options.adapter as ExpertOptionAdapter).data.size)
        Screens.row(options, 0).performClick()
        val orders = shadowOf(activity).nextStartedActivity
        assertEquals(ConsultTabActivity::class.java.name, orders.component!!.className)
        // The first option opens the order tabs with type 1, the same type the later tests pass to
        // ConsultTabActivity.start.
        assertEquals(1, orders.getIntExtra("type", 0))

        activity.findViewById<View>(R.id.mine_layout).performClick()
        // The tab switch commits asynchronously; without executing it now, MineFragment would not
        // yet be among the fragments.
        fragments.executePendingTransactions()
        val mine = fragments.fragments.filterIsInstance<MineFragment>().single()
        // Switching hides the home page instead of removing it.
        assertTrue(home.isHidden)
        Screens.idleUntil("the expert's name") { mine.requireView().findViewById<TextView>(R.id.teacher_name_tv).text.toString() == "Zhao Yun" }
    }

    @Test
    fun aRunningConsultationIsListedAndExtendedFromItsDetail() {
        // Seconds, matching the units of startTime and endTime; the consult runs from now until
        // now + 1800.
        val now = System.currentTimeMillis() / 1000
        // insert returns the live row, which the extension check below reads again.
        val consult = server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 30)
            addProperty("finish", 0); addProperty("startTime", now); addProperty("endTime", now + 1800)
            addProperty("outTradeNo", "OB202401021000001"); addProperty("createDate", "2024-01-02 10:00:00")
        })
        // TestHost.open runs the start call and builds the activity from the intent it records.
        val tabs = TestHost.open(ConsultTabActivity::class.java) { ConsultTabActivity.start(it, 1) }
        val running = tabs.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.common_list)
        Screens.idleUntil("the orders") { (running.adapter as ConsultAdapter).data.size == 1 }
        assertEquals("Wang Fang", (running.adapter as ConsultAdapter).data[0].payUserName)
        // Each order row holds its own inner list, rv_infos; its first row shows the payer's name
        // and opens the detail.
        val parent = Screens.row(Screens.row(running, 0).findViewById(R.id.rv_infos), 0)
        assertEquals("Wang Fang", parent.findViewById<TextView>(R.id.tv_data).text.toString())
        parent.performClick()

        val detail = Screens.next(tabs, OrderDetailActivity::class.java)
        assertEquals(detail.getString(R.string.payed), detail.findViewById<TextView>(R.id.tv_order_type).text.toString())
        val extend = detail.findViewById<Button>(R.id.btn_1)
        assertEquals(detail.getString(R.string.extend_time), extend.text.toString())
        extend.performClick()
        // One extension adds 3600 s: endTime goes from now + 1800 to now + 5400.
        Screens.idleUntil("the extension") { consult.get("endTime").asLong == now + 1800 + 3600 }
    }

    @Test
    fun theOrderTabsComeBackWithTheirOrdersWhenThePhoneTurns() {
        val now = System.currentTimeMillis() / 1000
        server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 30)
            addProperty("finish", 0); addProperty("startTime", now); addProperty("endTime", now + 1800)
        })
        // TestHost.turned gives the activity after a configuration change. The refill check below
        // shows the recreated tab reloads its orders.
        val tabs = TestHost.turned(ConsultTabActivity::class.java) { ConsultTabActivity.start(it, 1) }
        val running = tabs.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.common_list)
        Screens.idleUntil("the orders") { (running.adapter as ConsultAdapter).data.size == 1 }
    }

    @Test
    fun theProfileIsEditedFieldByFieldAndSentForReview() {
        // byId returns the live row; the cert is set here, while the upload test below adds it
        // through the app.
        val expert = server.store().byId("experts", 1)
        expert.addProperty("cert", "expert/cert-1.png")
        val edit = TestHost.open(ExpertEditActivity::class.java) { ExpertEditActivity.start(it) }
        Screens.idleUntil("the profile") { edit.findViewById<TextView>(R.id.name_tv).text.toString() == "Zhao Yun" }

        edit.findViewById<View>(R.id.person_introduce_layout).performClick()
        // The shared one-field editor; its input happens to use the id school_name_et.
        val field = Screens.next(edit, EditConfirmActivity::class.java)
        field.findViewById<EditText>(R.id.school_name_et).setText("Sleep and mood in school children")
        field.findViewById<View>(R.id.btn_next).performClick()
        // The edited text is handed back and shown on the profile screen before anything is sent.
        assertEquals("Sleep and mood in school children", edit.findViewById<TextView>(R.id.person_introduce_tv).text.toString())

        edit.findViewById<Button>(R.id.btn_confirm).performClick()
        // Confirming sends the profile and finishes the screen once the request succeeds. The
        // backend then holds the new introduction with examineStatus reset to 0.
        Screens.idleUntil("the application") { edit.isFinishing }
        assertEquals("Sleep and mood in school children", expert.get("introduction").asString)
        assertEquals(0, expert.get("examineStatus").asInt)
    }

    /** Starts the app to the expert's home and clicks a notification that carries [url]. */
    private fun clickNotification(url: String): android.app.Activity {
        // With the first run done and the ad cache emptied, screens() runs from the launcher to
        // the home without an ad page.
        SpUtils.putNotSp("is_first", "1")
        SpUtils.putNotSp("sp_advertise_data", "")
        val main = StartApp.screens().last()
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.packageName)
            .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_NOTIFICATION_CLICKED)
            .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"url\":\"$url\"}"))
        // Peeking leaves the started intent for Screens.next to take.
        Screens.idleUntil("the page") { shadowOf(main).peekNextStartedActivity() != null }
        return main
    }

    @Test
    fun aNotifiedOrderOpensItsDetailWhoseEndAsksTheParentInTheChat() {
        val now = System.currentTimeMillis() / 1000
        val consult = server.store().insert("consults", JsonObject().apply {
            addProperty("expertId", 1); addProperty("userId", 2); addProperty("payStatus", 1); addProperty("payAmount", 30)
            addProperty("finish", 0); addProperty("startTime", now); addProperty("endTime", now + 1800)
            addProperty("outTradeNo", "2024000002"); addProperty("createDate", "2024-01-02 11:00:00")
        })
        // The order id in the link is taken from the inserted row.
        val main = clickNotification("aivistion://order?id=" + consult.get("id").asString)
        val detail = Screens.next(main, OrderDetailActivity::class.java)
        val end = detail.findViewById<Button>(R.id.btn_2)
        // The second button reads end_order only after the order has loaded.
        Screens.idleUntil("the order") { end.text.toString() == detail.getString(R.string.end_order) }
        end.performClick()

        // Ending opens the chat with the parent instead of closing the order, and the detail
        // screen finishes.
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        // Building the chat is what sends the end request into the conversation.
        val chat = org.robolectric.Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        assertTrue(detail.isFinishing)
        Screens.idleUntil("the request to end") {
            // false means the conversation is not created when absent, so the wait holds until a
            // message has really arrived.
            EMClient.getInstance().chatManager().getConversation("u2", EMConversation.EMConversationType.Chat, false)?.lastMessage != null
        }
        val request = EMClient.getInstance().chatManager().getConversation("u2", EMConversation.EMConversationType.Chat, false).lastMessage.body as EMCustomMessageBody
        assertEquals("orderConfirm", request.event())
        assertEquals("endOrder", request.params["type"])
        // The order is still open: ending needs the parent's confirmation in the chat.
        assertEquals(0, consult.get("finish").asInt)
        chat.pause().stop().destroy()
    }

    @Test
    fun aNotifiedEditLinkOpensTheProfileEditor() {
        val main = clickNotification("aivistion://expertEdit")
        val edit = Screens.next(main, ExpertEditActivity::class.java)
        Screens.idleUntil("the profile") { edit.findViewById<TextView>(R.id.name_tv).text.toString() == "Zhao Yun" }
    }

    @Test
    fun aQualificationPictureIsUploadedAndSentWithTheApplication() {
        val expert = server.store().byId("experts", 1)
        val edit = TestHost.open(ExpertEditActivity::class.java) { ExpertEditActivity.start(it) }
        Screens.idleUntil("the profile") { edit.findViewById<TextView>(R.id.name_tv).text.toString() == "Zhao Yun" }
        edit.findViewById<View>(R.id.material_layout).performClick()
        val material = Screens.next(edit, ExpertMaterialAddActivity::class.java)
        // The storage permissions are granted before the add tap starts the picker flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        material.findViewById<View>(com.obvera.commonui.R.id.fl_add).performClick()
        TestHost.popup().findViewById<View>(com.obvera.commonui.R.id.from_library_btn).performClick()
        // The library choice starts the picker for a result, and its intent is used to send the
        // result back.
        val album = shadowOf(material).nextStartedActivityForResult
        val picture = File(material.filesDir, "certificate.jpg")
        // A real 8×8 JPEG, so the upload has an actual file to send.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picker's answer is the list of chosen paths under selectItems.
        shadowOf(material).receiveResult(album.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(picture.path)))
        val pictures = material.findViewById<RecyclerView>(com.obvera.commonui.R.id.rv_file)
        Screens.idleUntil("the picture") { pictures.adapter!!.itemCount == 1 }
        material.findViewById<Button>(com.obvera.commonui.R.id.btn_confirm).performClick()
        Screens.idleUntil("the upload") { material.isFinishing }

        edit.findViewById<Button>(R.id.btn_confirm).performClick()
        Screens.idleUntil("the application") { edit.isFinishing }
        // The stored cert path ends in a 32-character hex name with .jpg, so it is the uploaded
        // file's new name, not the local path. The message argument shows the actual value if the
        // match fails.
        assertTrue(expert.get("cert").asString, expert.get("cert").asString.matches(Regex(".*/[0-9a-f]{32}\\.jpg")))
        assertEquals(0, expert.get("examineStatus").asInt)
    }
}
