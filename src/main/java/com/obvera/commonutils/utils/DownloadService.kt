/*
 * A service that downloads one apk per start request on its own thread and then hands it to the
 * system installer. download streams the response into update.apk and updates one notification
 * whenever the percentage changes. On success it cancels the notification and posts install. On
 * any exception it logs, cancels the notification and posts an error toast. In both cases
 * stopSelf(startId) is posted last.
 */
package com.obvera.commonutils.utils

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.obvera.commonutils.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads the update apk from the extra "apkUrl" with a progress notification (small icon: the
 * extra "appIcon"), then opens the installer through the FileProvider "<package>.provider".
 */
class DownloadService : Service() {

    companion object {
        private const val TAG = "DownloadService"
        private const val NOTIFICATION_ID = 100001
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra becomes an empty URL, which the request builder rejects inside the try,
        // so it ends in the failure toast.
        val apkUrl = intent?.getStringExtra("apkUrl") ?: ""
        val appIcon = intent?.getIntExtra("appIcon", android.R.drawable.stat_sys_download)
            ?: android.R.drawable.stat_sys_download
        Thread { download(apkUrl, appIcon, startId) }.start()
        // The service is not restarted after its process is killed, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY
    }

    private fun download(apkUrl: String, appIcon: Int, startId: Int) {
        val main = Handler(Looper.getMainLooper())
        val notifications = NotificationManagerCompat.from(this)
        // On Android 8 and later, this notification appears only if a channel with the id "use"
        // exists.
        val builder = NotificationCompat.Builder(this, "use")
            .setSmallIcon(appIcon)
            .setContentTitle(getString(R.string.utils_downloading))
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, false)
        // Every download writes to the same file in the app's external downloads folder, replacing
        // the previous one.
        val apk = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")
        try {
            val response = OkHttpClient().newCall(Request.Builder().url(apkUrl).build()).execute()
            response.use {
                val body = it.body()
                if (!it.isSuccessful || body == null) throw IOException("HTTP ${it.code()}")
                val total = body.contentLength()
                var done = 0L
                var shown = -1
                body.byteStream().use { input ->
                    apk.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // The percentage comes from bytes read: for example, 3 MB of 12 MB
                            // gives 25. When the length is unknown, contentLength is -1, so the
                            // percentage stays 0 and the bar is indeterminate.
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            // Notifying only when the percentage changes caps the updates at 101
                            // per download, instead of one per 8 KB chunk.
                            if (percent != shown) {
                                shown = percent
                                notifications.notify(NOTIFICATION_ID, builder.setProgress(100, percent, total <= 0).build())
                            }
                        }
                    }
                }
            }
            notifications.cancel(NOTIFICATION_ID)
            main.post { install(apk) }
        } catch (e: Exception) {
            LogUtils.e(TAG, "download failed: $e")
            notifications.cancel(NOTIFICATION_ID)
            main.post { Kit.showErrorToast(R.string.utils_download_failed) }
        }
        // Posted after install or the toast, so the main looper runs those first and only then
        // stops the service.
        main.post { stopSelf(startId) }
    }

    private fun install(apk: File) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK is required to start an activity from a service. The read grant lets the
        // installer open the content URI.
        startActivity(intent)
    }
}
