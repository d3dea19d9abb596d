/*
 * Checks both ways ScannerActivity returns a code to its caller. In the first, text typed into
 * input_et is confirmed with input_done_btn. In the second, a QR code is decoded from a camera
 * preview frame by the ZBarScannerView that is the container's first child. Both paths finish with
 * RESULT_OK and put the text in the resultString extra, read back through Robolectric's shadow of
 * the activity. An empty input is refused with the input_code toast and the activity stays open. A
 * scanned value of the form key=value&... is cut down to what follows its last equals sign.
 */
package com.obvera.commonutils.qrcode

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obvera.commonutils.R
import com.obvera.commonutils.lastToastText
import com.obvera.commonutils.qrcode.zbar.ZBarScannerView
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
class ScannerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Both helpers are set up against the test application before any activity that reads them
        // is built.
        Kit.init(app)
        SpUtils.init(app)
    }

    @Test
    fun typedCodeIsReturnedAsResultString() {
        val activity = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        val done = activity.findViewById<Button>(R.id.input_done_btn)

        // With nothing typed the click is refused: the activity stays open and only a toast
        // appears.
        done.performClick()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.input_code), lastToastText())

        activity.findViewById<EditText>(R.id.input_et).setText("CLASS-42")
        done.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("CLASS-42", shadowOf(activity).resultIntent.getStringExtra("resultString"))
    }

    @Test
    @Suppress("DEPRECATION")
    fun scannedQrCodeKeepsTheTextAfterTheLastEqualsSign() {
        // Granted before the activity is built; the scanner view is then expected as the
        // container's first child.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        val scanner = activity.findViewById<FrameLayout>(R.id.container).getChildAt(0) as ZBarScannerView

        // A preview frame showing the QR code, as the camera delivers it (luminance plane first).
        val camera = Camera.open()
        // The code is encoded at the preview size, so each frame pixel maps to one matrix cell.
        val size = camera.parameters.previewSize
        val matrix = QRCodeWriter().encode("schoolId=3&gradeId=5&classId=7", BarcodeFormat.QR_CODE, size.width, size.height)
        // The buffer holds width*height luminance bytes followed by half as many chroma bytes, so
        // its size is 3/2 of the pixel count. The chroma part is left at 128, the neutral value. A
        // 640x480 preview, for example, takes 307200 + 153600 = 460800 bytes.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Dark modules become 0 and light ones 255, so the luminance plane shows the code
            // black on white; note the matrix is indexed [x, y].
            frame[y * size.width + x] = if (matrix[x, y]) 0 else 255.toByte()
        }
        // The frame goes straight to the view's preview callback, and the assertions that follow
        // read the result without any wait.
        scanner.onPreviewFrame(frame, camera)
        camera.release()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // From "schoolId=3&gradeId=5&classId=7" only the text after the last '=' is kept, which is
        // "7".
        assertEquals("7", shadowOf(activity).resultIntent.getStringExtra("resultString"))
    }
}
