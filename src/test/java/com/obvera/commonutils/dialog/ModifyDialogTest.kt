/*
 * Checks ModifyDialog's confirm button. Whitespace-only input keeps the dialog open, skips the
 * listener and shows the not_null toast. Padded input is trimmed, handed to onConfirm, and the
 * dialog closes.
 */
package com.obvera.commonutils.dialog

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.obvera.commonutils.R
import com.obvera.commonutils.lastToastText
import com.obvera.commonutils.utils.Kit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModifyDialogTest {

    @Test
    fun blankInputStaysOpenAndTextIsTrimmed() {
        // Kit must be initialised for the toast to show; lastToastText reads it back from
        // ToastHelper.mToastView.
        Kit.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed: String? = null
        val dialog = ModifyDialog(activity)
        dialog.setTitleTv("Name")
        dialog.setOnConfirmListener(object : ModifyDialog.OnConfirmListener {
            override fun onConfirm(content: String) {
                confirmed = content
            }

            override fun onClose() {}
        })
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.content_et)
        val confirm = dialog.findViewById<android.view.View>(R.id.confirm_btn)

        // Only spaces, so the input counts as blank.
        input.setText("   ")
        confirm.performClick()
        assertTrue(dialog.isShowing)
        assertNull(confirmed)
        assertEquals(activity.getString(R.string.not_null), lastToastText())

        // The leading and trailing spaces are trimmed, so the listener gets Lily.
        input.setText("  Lily ")
        confirm.performClick()
        assertFalse(dialog.isShowing)
        assertEquals("Lily", confirmed)
    }
}
