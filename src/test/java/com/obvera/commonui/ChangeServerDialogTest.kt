/*
 * Drives the server-switch dialog through both of its styles. In the password style, the confirm
 * listener receives only a password that was actually typed. In the picker style, each server row
 * stores a server type and repoints RetrofitHttp's base URL. setUp sets the app and both server
 * addresses before the dialog is built.
 */
package com.obvera.commonui

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obvera.commonui.dialog.ChangeServerDialog
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangeServerDialogTest {

    @Before
    fun setUp() {
        TestHost.setUpApp()
        // Each server has its own port, so the base-URL assertions can tell which row was picked.
        System.setProperty("obvera.server.official", "http://127.0.0.1:8081/")
        System.setProperty("obvera.server.test", "http://127.0.0.1:8082/")
    }

    @After
    fun tearDown() {
        // Cleared after each test so these addresses do not carry over into other tests in the
        // same JVM.
        System.clearProperty("obvera.server.official")
        System.clearProperty("obvera.server.test")
    }

    @Test
    fun thePasswordGoesToTheGateAndThePickedServerIsUsed() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val entered = mutableListOf<String>()
        val dialog = ChangeServerDialog(host)
        dialog.setOnConfirmListener(object : ChangeServerDialog.OnConfirmListener {
            override fun onClose() {}
            override fun onConfirm(data: String) { entered.add(data) }
        })
        dialog.show()

        // An empty password is not handed to the gate; a typed one is.
        val next = dialog.findViewById<TextView>(R.id.log_in_now_btn)
        // Clicked once while the field is still empty; the single entry in the list afterwards
        // shows that this click reached no listener.
        next.performClick()
        dialog.findViewById<EditText>(R.id.password_et).setText("guess")
        next.performClick()
        assertEquals(listOf("guess"), entered)

        // The gate opens the server picker (style 2); picking the test server moves the app to it.
        dialog.setStyle(2, true)
        dialog.findViewById<LinearLayout>(R.id.test_server_layout).performClick()
        // The test-server row stores server type 2, and the picked base URL takes effect at once.
        assertEquals(2, SpUtils.getIntNotSp("sp_server_type", 1))
        assertEquals("http://127.0.0.1:8082/", RetrofitHttp.getBaseUrl())
        dialog.findViewById<LinearLayout>(R.id.official_server_layout).performClick()
        assertEquals("http://127.0.0.1:8081/", RetrofitHttp.getBaseUrl())
    }
}
