package com.obvera.commonutils

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.obvera.commonutils.utils.ToastHelper
import org.robolectric.Shadows.shadowOf
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Runs the main looper until cond holds (OkHttp and worker threads answer through it). */
fun waitFor(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Decrypts a value made by AESUtil.aesEncrypt, as the server does. */
fun aesDecrypt(base64: String, key: String): String {
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray().copyOf(16), "AES"))
    return String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)))
}

/** The text of the toast Kit showed last. */
fun lastToastText(): String? =
    ToastHelper.mToastView?.findViewById<TextView>(R.id.toastText)?.text?.toString()

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Forgets the storage roots FileProvider read in an earlier test: each test has its own folders. */
fun freshFileRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
