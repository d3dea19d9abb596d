package com.obvera.parent

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.backend.BackendServer
import com.obvera.commonui.data.LoginRepository
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the app's start does before a parent screen opens (Kit, preferences, a signed-in parent), the
 * backend stand-in the server settings point at, and opening screens the way their callers do.
 */
object ParentHost {
    const val PARENT = "13800000002"

    fun startBackend(): BackendServer {
        Kit.init(RuntimeEnvironment.getApplication())
        SpUtils.init(RuntimeEnvironment.getApplication())
        val server = BackendServer.start(0)
        for (setting in listOf("obvera.server.official", "obvera.server.test", "obvera.face.server", "obvera.oss.endpoint")) {
            System.setProperty(setting, server.baseUrl())
        }
        return server
    }

    /** Signs in with a password and takes the account's first role, as the login screens do. */
    fun signIn(account: String = PARENT, password: String = "parent123") {
        val repository = LoginRepository(RuntimeEnvironment.getApplication())
        var bean: LoginBean? = null
        repository.login(account, password, "86", object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) { bean = result }
        })
        idleUntil("sign-in") { bean != null }
        var switched = false
        repository.identitySelection(0, object : OnResultListener<String> {
            override fun onSuccess(result: String) { switched = true }
        })
        idleUntil("the role") { switched }
        val role = bean!!.user!!.list[0]
        SpUtils.putNotSp("current_identity", role.port)
        SpUtils.putNotSp("current_depId", role.depId)
        SpUtils.putNotSp("current_userId", role.id)
    }

    /** Runs the main looper until the condition holds (answers arrive through it). */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Opens a screen the way its caller does: start(...) from a running activity. */
    fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        start(host)
        return next(host, type)
    }

    /** The screen the given one started last, created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

    /** Shows a fragment in an activity, as the role's home does. */
    fun <T : Fragment> show(fragment: T): T {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Lays a list out so its rows exist, and returns the row at position. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun BackendServer.parent(): JsonObject = store().first("users") { it.get("phone").asString == PARENT }
}
