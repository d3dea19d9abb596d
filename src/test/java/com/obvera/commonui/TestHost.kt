package com.obvera.commonui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvera.backend.BackendServer
import com.obvera.commonui.data.LoginRepository
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonutils.freshFileRoots
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/**
 * What the app's start does for commonui (Kit, preferences), the backend stand-in the server
 * settings point at, and signing in the way the login screens do.
 */
object TestHost {

    fun setUpApp() {
        Kit.init(RuntimeEnvironment.getApplication())
        SpUtils.init(RuntimeEnvironment.getApplication())
    }

    fun startBackend(): BackendServer {
        setUpApp()
        // a fresh app: screens an earlier test left open (never destroyed) stop listening on the bus
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        freshFileRoots()
        val server = BackendServer.start(0)
        System.setProperty("obvera.server.official", server.baseUrl())
        System.setProperty("obvera.server.test", server.baseUrl())
        System.setProperty("obvera.version.server", server.baseUrl())
        System.setProperty("obvera.oss.endpoint", server.baseUrl())
        System.setProperty("obvera.face.server", server.baseUrl())
        return server
    }

    /**
     * The backend stand-in for each test, with the account signed in when one is given; after the test, the stand-in
     * stops and the bus forgets its sticky events.
     */
    class Backend(private val account: String? = null, private val password: String = "") : ExternalResource() {
        lateinit var server: BackendServer

        override fun before() {
            server = startBackend()
            account?.let { signIn(it, password) }
        }

        override fun after() {
            EventBus.getDefault().removeAllStickyEvents()
            // calls still running would post their answers after this test, into the next one's start
            val end = System.currentTimeMillis() + 5_000
            while (System.currentTimeMillis() < end && runningCalls() > 0) {
                Thread.sleep(10)
            }
            server.stop()
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    fun idleUntil(what: String = "the answer", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Signs in with a password and takes the account's first role, as LoginActivity does. */
    fun signIn(account: String, password: String): LoginBean {
        val repository = LoginRepository(RuntimeEnvironment.getApplication())
        var bean: LoginBean? = null
        repository.login(account, password, "86", object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) { bean = result }
        })
        idleUntil("sign-in") { bean != null }
        SpUtils.putNotSp("account", account)
        var switched = false
        repository.identitySelection(0, object : OnResultListener<String> {
            override fun onSuccess(result: String) { switched = true }
        })
        idleUntil("the role") { switched }
        val role = bean!!.user!!.list[0]
        SpUtils.putNotSp("current_identity", role.port)
        SpUtils.putNotSp("current_depId", role.depId)
        SpUtils.putNotSp("current_depName", role.depName)
        SpUtils.putNotSp("current_userId", role.id)
        return bean!!
    }

    /** Opens the screen the way its caller does: start(...) from a running activity. */
    fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The app's requests still waiting for their answers. */
    private fun runningCalls(): Int {
        val clients = RetrofitHttp::class.java.getDeclaredField("retrofits").apply { isAccessible = true }.get(null) as Map<*, *>
        return clients.values.sumOf { ((it as Retrofit).callFactory() as OkHttpClient).dispatcher().runningCallsCount() }
    }

    /**
     * Opens the screen as [open] does and lets its lists load, then turns the phone: Android recreates the activity
     * and restores its fragments. (An answer still on its way when the phone turns can reach a new page as its
     * first page, a separate fault.)
     */
    fun <T : Activity> turned(type: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        val screen = Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup()
        val end = System.currentTimeMillis() + 10_000
        var quiet = 0
        while (quiet < 20 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            quiet = if (runningCalls() == 0) quiet + 1 else 0
            Thread.sleep(10)
        }
        return screen.recreate().get()
    }

    /** Lays the list out on a phone-sized area and taps the row. */
    fun tapRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The content of the pop-up window shown last. */
    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** Opens the drop-down under the screen's item_layout once its list has loaded and picks a row. */
    fun pick(screen: Activity, position: Int) {
        val before = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        idleUntil("the list") {
            screen.findViewById<LinearLayout>(R.id.item_layout).performClick()
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow !== before
        }
        tapRow(popup().findViewById(R.id.drop_down_list), position)
    }
}
