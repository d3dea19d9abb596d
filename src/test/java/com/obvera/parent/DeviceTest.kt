/*
 * Robolectric tests of the device screens. They cover binding a smart device by code and unbinding
 * it, the lists after a rotation, binding an identity card, binding a rope found over Bluetooth
 * once location is granted, and enrolling a face photo. tab waits for DeviceActivity's two
 * DeviceFragment tabs and an exact row count. scanned answers the next screen started for a result
 * with a code. Together they stand for the user picking a row and scanning it. Each test then
 * reads the rule's server store to see what was saved.
 */
package com.obvera.parent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lannozo.skip.sdk.BzlService
import com.lannozo.skip.sdk.RopePhone
import com.obvera.commonui.TestHost
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.utils.SkipManager
import com.obvera.parent.device.AddDeviceActivity
import com.obvera.parent.device.AddIdentityDeviceActivity
import com.obvera.parent.device.DeviceActivity
import com.obvera.parent.device.DeviceAdapter
import com.obvera.parent.device.DeviceFragment
import com.obvera.parent.device.DeviceListActivity
import com.obvera.parent.device.DeviceListAdapter
import com.obvera.parent.ui.ReleaseImgAdapter
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.rope.StandInRope

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    @get:Rule
    val backend = TestHost.Backend(ParentHost.PARENT, "parent123")
    private val server get() = backend.server

    /** The student profile opens Wang Xiaoming's devices; tab 0 lists smart devices, tab 1 cards. */
    private fun tab(devices: DeviceActivity, tab: Int, rows: Int): RecyclerView {
        TestHost.idleUntil("the device tabs") { devices.supportFragmentManager.fragments.size == 2 }
        val list = devices.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>()[tab]
            .requireView().findViewById<RecyclerView>(R.id.common_list)
        TestHost.idleUntil("the list") { (list.adapter as DeviceAdapter).data.size == rows }
        return list
    }

    private fun scanned(screen: Activity, code: String) {
        // nextStartedActivityForResult takes the screen's next intent started for a result out of
        // the shadow's list, so each call answers one start. receiveResult then delivers RESULT_OK
        // with the code in "resultString".
        val scanner = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("resultString", code))
    }

    @Test
    fun aDeviceIsBoundByItsCodeAndUnbound() {
        val devices = TestHost.open(DeviceActivity::class.java) { DeviceActivity.start(it, 0, 1, "", -1) }
        ParentHost.row(tab(devices, 0, 1), 0).performClick()
        val add = ParentHost.next(devices, AddDeviceActivity::class.java)
        // Manual entry starts a screen for a result; the code given back through scanned is what
        // gets bound. The add screen finishing marks the end of the binding.
        add.findViewById<Button>(R.id.btn_manual_entry).performClick()
        scanned(add, "C8:47:8C:00:56:78")
        TestHost.idleUntil("the binding") { add.isFinishing }
        val device = server.store().first("devices") { it.get("number").asString == "C8:47:8C:00:56:78" }
        assertEquals(1, device.get("studentId").asInt)

        // A fresh screen reloads from the server and now shows 2 rows, with the bound device
        // first.
        val again = TestHost.open(DeviceActivity::class.java) { DeviceActivity.start(it, 0, 1, "", -1) }
        val list = tab(again, 0, 2)
        assertEquals("C8:47:8C:00:56:78", (list.adapter as DeviceAdapter).data[0].mac)
        // This tap raises a PromptDialog, and only its confirm button leads to the device leaving
        // the store.
        ParentHost.row(list, 0).findViewById<android.view.View>(R.id.cv_smart_device).performClick()
        (ShadowDialog.getLatestDialog() as PromptDialog).findViewById<TextView>(R.id.confirm_btn).performClick()
        TestHost.idleUntil("the unbinding") { server.store().first("devices") { it.get("number").asString == "C8:47:8C:00:56:78" } == null }
    }

    @Test
    fun theDeviceTabsComeBackWithTheStudentsDevicesWhenThePhoneTurns() {
        // The device is stored before the screen opens, so it is there from the first load.
        server.store().insert("devices", JsonObject().apply {
            addProperty("kind", "device"); addProperty("studentId", 1); addProperty("number", "C8:47:8C:00:56:78"); addProperty("mac", "C8:47:8C:00:56:78")
            addProperty("deviceType", 1); addProperty("status", 1)
        })
        // After the turn, the tabs must still show 2 rows with this device at index 0.
        val devices = TestHost.turned(DeviceActivity::class.java) { DeviceActivity.start(it, 0, 1, "", -1) }
        assertEquals("C8:47:8C:00:56:78", (tab(devices, 0, 2).adapter as DeviceAdapter).data[0].mac)
    }

    @Test
    fun anIdentityCardIsBoundFromItsCode() {
        val devices = TestHost.open(DeviceActivity::class.java) { DeviceActivity.start(it, 0, 1, "", -1) }
        // The face entry comes first, the add entry last.
        ParentHost.row(tab(devices, 1, 2), 1).performClick()
        // The tap on tab 1's add entry starts the card scan from DeviceActivity itself, so the
        // code is answered on that screen.
        scanned(devices, "IC-0001")
        // Gson's get returns null for records without cardNo, and the safe call skips them instead
        // of throwing. The card must also set the student record's cardId.
        TestHost.idleUntil("the card") { server.store().first("devices") { it.get("cardNo")?.asString == "IC-0001" } != null }
        assertEquals("IC-0001", server.store().byId("students", 1).get("cardId").asString)
    }

    @Test
    fun aRopeFoundNearbyIsBoundOnceLocationIsAllowed() {
        // As on a phone: Bluetooth is granted at install, location is asked for at run time.
        val app = RuntimeEnvironment.getApplication()
        RopePhone.ready(app)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The rope is switched on before the search, and its address is what the found list and
        // the saved device must show.
        StandInRope("SKIP-B2", "C8:47:8C:00:9A:BC", -60).switchOn()
        val devices = TestHost.open(DeviceActivity::class.java) { DeviceActivity.start(it, 0, 1, "", -1) }
        ParentHost.row(tab(devices, 0, 1), 0).performClick()
        val add = ParentHost.next(devices, AddDeviceActivity::class.java)
        add.findViewById<Button>(R.id.btn_find_nearby).performClick()
        // The nearby screen is built from the intent the add screen started. Its controller is
        // kept in screen so it can be destroyed at the end.
        val screen = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(add).nextStartedActivity).setup()
        val nearby = screen.get()
        // Advancing the main looper by one second lets the screen's startup work run, including
        // its permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val asked = shadowOf(nearby).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is set on the app before the callback reports every permission granted, so the
        // screen's own checks agree with the callback.
        nearby.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Two more seconds give the search time to find the rope before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val found = nearby.findViewById<RecyclerView>(R.id.rv_devices)
        assertEquals("C8:47:8C:00:9A:BC", (found.adapter as DeviceListAdapter).data.single().address)
        ParentHost.row(found, 0).performClick()
        TestHost.idleUntil("the binding") { nearby.isFinishing }
        assertEquals(1, server.store().first("devices") { it.get("number").asString == "C8:47:8C:00:9A:BC" }.get("studentId").asInt)
        // once closed, the screen no longer hears the rope's connection
        screen.destroy()
        // connectListenerList is private in BzlService, so it is read by reflection on the
        // instance SkipManager returns for the app. The destroyed screen must no longer be in it.
        val listeners = BzlService::class.java.getDeclaredField("connectListenerList").apply { isAccessible = true }
        assertFalse((listeners.get(SkipManager.getBzlService(app)) as List<*>).contains(nearby))
    }

    @Test
    fun aFacePhotoIsUploadedAndEnrolledWithTheFaceService() {
        val app = RuntimeEnvironment.getApplication()
        // With storage already granted, the photo choice goes straight on to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val devices = TestHost.open(DeviceActivity::class.java) { DeviceActivity.start(it, 0, 1, "", -1) }
        // Row 0 of tab 1 is the face entry, and its fl_identity_device opens the face screen.
        ParentHost.row(tab(devices, 1, 2), 0).findViewById<View>(R.id.fl_identity_device).performClick()
        val face = ParentHost.next(devices, AddIdentityDeviceActivity::class.java)
        face.findViewById<View>(R.id.fl_photo).performClick()
        TestHost.popup().findViewById<Button>(R.id.from_library_btn).performClick()
        val photo = File(app.filesDir, "face.jpg")
        // An 8 by 8 JPEG is written so the picked path is a real image whose bytes can be compared
        // with the upload.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val picker = shadowOf(face).nextStartedActivityForResult
        shadowOf(face).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(photo.path)))
        val photos = face.findViewById<RecyclerView>(R.id.rv_photo).adapter as ReleaseImgAdapter
        TestHost.idleUntil("the photo") { photos.data.any { it.imageUrls == photo.path } }
        // As a user waits for the loading dialog: a late first token would start a second enrolment.
        TestHost.idleUntil("the first token") { face.accessToken.isNotEmpty() }
        face.findViewById<Button>(R.id.btn_confirm).performClick()

        TestHost.idleUntil("the enrolment") { face.isFinishing }
        // The face service must hold exactly one enrolment, for user_id "1". The saved face device
        // keeps that enrolment's face_token as its cardNo.
        val enrolled = server.store().all("faces").single()
        assertEquals("1", enrolled.get("user_id").asString)
        val saved = server.store().first("devices") { it.get("kind").asString == "face" }
        assertEquals(enrolled.get("face_token").asString, saved.get("cardNo").asString)
        assertEquals(1, saved.get("studentId").asInt)
        // The saved image URL must return the same bytes as the picked file.
        assertArrayEquals(photo.readBytes(), java.net.URL(saved.get("image").asString).readBytes())
    }
}
