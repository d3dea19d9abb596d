package com.obvera.customer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.obvera.commonui.TestHost
import com.obvera.commonutils.utils.SpUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as Android does (App, then the manifest's launcher activity) against the backend
 * stand-in and prints each screen that opens. -Dobvera.start= first (a first run, the default),
 * login (no token), or parent, teacher, expert (that seed account signed in, its identity stored).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = TestHost.startBackend()
        try {
            val case = System.getProperty("obvera.start") ?: "first"
            if (case != "first") SpUtils.putNotSp("is_first", "1")
            ACCOUNTS[case]?.let { TestHost.signIn(it.first, it.second) }
            screens().forEach { println("screen: " + describe(it)) }
        } finally {
            server.stop()
        }
    }

    companion object {
        val ACCOUNTS = mapOf(
            "teacher" to ("13800000001" to "teacher123"),
            "parent" to ("13800000002" to "parent123"),
            "expert" to ("13800000003" to "expert123")
        )

        /** The manifest's launcher activity, started as Android starts it. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        }

        /** Starts the app and follows the screens it opens, in order, until one opens no other. */
        fun screens(): List<Activity> {
            val screens = mutableListOf(launch())
            while (screens.size < 5) screens.add(next(screens.last()) ?: break)
            return screens
        }

        /** Lets the splash (2 s) or the ad (5 s) run out; opens the screen started then, if any. */
        fun next(from: Activity): Activity? {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            return shadowOf(from).nextStartedActivity?.let { open(it) }
        }

        private fun open(intent: Intent): Activity {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** The screen's name, and the role fragment when it is MainActivity. */
        fun describe(screen: Activity): String {
            val fragment = (screen as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.main_container)
            return screen.javaClass.simpleName + (fragment?.let { " with " + it.javaClass.simpleName } ?: "")
        }
    }
}
