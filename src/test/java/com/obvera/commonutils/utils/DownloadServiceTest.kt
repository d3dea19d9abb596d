/*
 * Runs DownloadService end to end against a local MockWebServer. The service is started with the
 * apkUrl and appIcon extras, fetches the body, and saves it as update.apk in the app's external
 * Downloads directory. It then starts an ACTION_VIEW activity with the package-archive MIME type
 * on a content URI. The test waits for that start, then compares the saved bytes and the requested
 * path.
 */
package com.obvera.commonutils.utils

import android.content.Intent
import android.os.Environment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.obvera.commonutils.freshFileRoots
import com.obvera.commonutils.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {

    @Test
    fun downloadsTheApkAndOpensTheInstaller() {
        val app = RuntimeEnvironment.getApplication()
        Kit.init(app)
        freshFileRoots()
        // 20000 bytes cycling through 0..250, so a truncated or reordered copy cannot compare
        // equal.
        val apk = ByteArray(20000) { (it % 251).toByte() }
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        server.start()
        try {
            val intent = Intent(app, DownloadService::class.java)
                .putExtra("apkUrl", server.url("/files/app.apk").toString())
                .putExtra("appIcon", android.R.drawable.stat_sys_download)
            // create() then startCommand(0, 1) starts the service as the system would, with start
            // id 1. The download finishes after this call returns, hence the wait that follows.
            Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
            waitFor { shadowOf(app).peekNextStartedActivity() != null }

            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The installer gets a content URI under this provider authority, not a bare file
            // path.
            assertEquals("com.obvera.customer.provider", install.data!!.authority)
            val saved = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")
            // Byte lists compare by content, which arrays do not.
            assertEquals(apk.toList(), saved.readBytes().toList())
            assertEquals("/files/app.apk", server.takeRequest().path)
        } finally {
            server.shutdown()
        }
    }
}
