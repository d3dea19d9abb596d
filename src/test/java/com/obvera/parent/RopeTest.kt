package com.obvera.parent

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lannozo.skip.sdk.RopePhone
import com.obvera.commonui.TestHost
import com.obvera.commonutils.utils.SkipManager
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.device.DeviceActivity
import com.obvera.parent.device.DeviceAdapter
import com.obvera.parent.device.DeviceFragment
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.home.common.CommonWebActivity
import com.obvera.parent.home.common.EnterActivity
import com.obvera.parent.home.common.SkipHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.rope.StandInRope
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RopeTest {
    private val mac = "C8:47:8C:00:12:34"
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server
    private lateinit var rope: StandInRope
    private lateinit var signUp: JsonObject

    @Before
    fun setUp() {
        // The home keeps the default student; the rope is bound to him and switched on.
        SpUtils.putSp("sp_default_student_id", 1)
        RopePhone.ready(RuntimeEnvironment.getApplication())
        rope = StandInRope("SKIP-A1", mac, -58)
        rope.switchOn()
        server.store().insert("devices", JsonObject().apply {
            addProperty("kind", "device"); addProperty("studentId", 1); addProperty("number", mac); addProperty("mac", mac)
            addProperty("typeId", 1); addProperty("deviceType", 1); addProperty("status", 1)
        })
        // The seed's skipping activity ("跳绳" is the motion the entry screen offers the rope for), which the parent signed up for.
        signUp = server.store().insert("actSignUps", JsonObject().apply {
            addProperty("actId", 1); addProperty("userId", 2); addProperty("completeStatus", 1)
        })
    }

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun theRopesJumpsAreEnteredAsTheActivitysResult() {
        val page = TestHost.open(CommonWebActivity::class.java) {
            CommonWebActivity.start(it, "", "", 1, "1", 0, "", 2, "跳绳", 0.0, 1)
        }
        TestHost.idleUntil("the activity") { page.findViewById<TextView>(R.id.tv_btn).text.toString() == page.getString(R.string.enter_data) }
        page.findViewById<FrameLayout>(R.id.fl_btn).performClick()
        val choice = ParentHost.next(page, EnterActivity::class.java)
        choice.findViewById<LinearLayout>(R.id.boot_device_layout).performClick()

        val devices = ParentHost.next(choice, DeviceActivity::class.java)
        TestHost.idleUntil("the device tabs") { devices.supportFragmentManager.fragments.size == 2 }
        val smart = devices.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>()[0]
        val list = smart.requireView().findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the bound rope") { (list.adapter as DeviceAdapter).data.size == 2 }
        idleFor(2)
        ParentHost.row(list, 0).findViewById<Button>(R.id.btn_connect).performClick()
        idleFor(1)
        val entry = ParentHost.next(devices, CommonEnterActivity::class.java)
        assertNull("one entry screen", shadowOf(devices).nextStartedActivity)
        assertEquals(mac, entry.findViewById<TextView>(R.id.tv_device_mac).text.toString())
        val targets = ParentHost.targets(entry, 2)

        RopeJumps.jump(rope, 120, 60, 110)
        idleFor(60)
        assertEquals("120", entry.findViewById<TextView>(R.id.tv_live_number).text.toString())
        assertEquals("120", ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).text.toString())
        assertEquals("60", ParentHost.row(targets, 1).findViewById<EditText>(R.id.et_target).text.toString())
        entry.findViewById<Button>(R.id.btn_save).performClick()
        TestHost.idleUntil("the result") { signUp.get("completeStatus").asInt == 2 }
        assertEquals("120", signUp.getAsJsonArray("motionTargetList")[0].asJsonObject.get("data").asString)
        assertEquals("60", signUp.get("duration").asString)
    }

    @Test
    fun theEntryScreenSetsTheRopeAndTakesASessionFromItsHistory() {
        val app = RuntimeEnvironment.getApplication()
        SkipManager.getBzlService(app)
        idleFor(0)
        SkipManager.getBzlService(app)!!.connectDevice(mac)
        idleFor(1)
        rope.setBattery(63)
        val entry = TestHost.open(CommonEnterActivity::class.java) { CommonEnterActivity.start(it, 1, 1, "跳绳", 1, mac) }
        val targets = ParentHost.targets(entry, 2)
        idleFor(1)
        assertEquals("63%", entry.findViewById<TextView>(R.id.tv_device_battery).text.toString())
        entry.findViewById<EditText>(R.id.et_count_target).setText("50")
        entry.findViewById<Button>(R.id.btn_set_count_target).performClick()
        entry.findViewById<RadioButton>(R.id.rb_mode_count).performClick()
        idleFor(1)
        assertEquals(50, rope.countTarget)

        RopeJumps.jump(rope, 80, 40, 132)
        idleFor(40)
        entry.findViewById<Button>(R.id.btn_history).performClick()
        idleFor(1)
        val history = ParentHost.next(entry, SkipHistoryActivity::class.java)
        ParentHost.row(history.findViewById(R.id.rv_data), 0).performClick()
        idleFor(0)
        // Count mode stopped the session at the target of 50 jumps, after 25 s.
        assertEquals("50", ParentHost.row(targets, 0).findViewById<EditText>(R.id.et_target).text.toString())
        assertEquals("25", ParentHost.row(targets, 1).findViewById<EditText>(R.id.et_target).text.toString())
    }
}
