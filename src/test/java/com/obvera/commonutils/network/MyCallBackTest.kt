/*
 * Tests MyCallBack's handling of server answers against a MockWebServer. Code 105 refreshes the
 * token and replays the call, and -100 posts a log-out event. Failures end in a toast, a dialog or
 * onFail, and the base URL follows the server settings. setUp points the official-server property
 * at the mock server, fixes the token and timestamp, and registers the test on the bus to capture
 * CommonEvents. tearDown undoes each of these. Queued mock answers are consumed in request order.
 * Results land in fields that the tests poll with waitFor while the main looper drains.
 */
package com.obvera.commonutils.network

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.obvera.commonutils.R
import com.obvera.commonutils.aesDecrypt
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.lastToastText
import com.obvera.commonutils.text
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class MyCallBackTest {

    /**
     * A minimal endpoint whose string body passes through unchanged, so any answer can be fed to
     * MyCallBack.
     */
    interface EchoApi {
        @POST("test/echo")
        fun echo(@Body body: String): Call<JSONObject>
    }

    private lateinit var server: MockWebServer
    private lateinit var activity: Activity
    /**
     * Filled by the bus subscriber, the callbacks and onFail, then read after waitFor.
     */
    private val events = ArrayList<CommonEvent>()
    private val answers = ArrayList<JSONObject>()
    private var failed: Throwable? = null

    @Subscribe
    fun onEvent(event: CommonEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        Kit.init(app)
        SpUtils.init(app)
        // The fixed token and a timestamp of 0 let the first request's header be checked for
        // old-token.
        HttpBean.setToken("old-token")
        HttpBean.setTimestamp(0)
        server = MockWebServer()
        server.start()
        // Points the official-server setting at the mock server, which RetrofitHttp's base URL
        // uses.
        System.setProperty("obvera.server.official", server.url("/").toString())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        BusUtils.register(this)
    }

    @After
    fun tearDown() {
        // Unregisters so that events from later tests don't reach this instance.
        BusUtils.unregister(this)
        server.shutdown()
        System.clearProperty("obvera.server.official")
        System.clearProperty("obvera.server.test")
        System.clearProperty("obvera.version.server")
    }

    /**
     * onFail substitutes an exception when it gets null, so failed != null also catches a failure
     * without a throwable.
     */
    private fun callback() = object : MyCallBack(activity) {
        override fun onSuccessful(jsonObject: JSONObject) {
            answers.add(jsonObject)
        }

        override fun onFail(t: Throwable?) {
            failed = t ?: IllegalStateException("no body")
        }
    }

    /**
     * Sends the body through Retrofit client 0, whose base URL follows the server settings.
     */
    private fun echo(body: String, callBack: MyCallBack) =
        RetrofitHttp.getRetrofit(0).create(EchoApi::class.java).echo(body).enqueue(callBack)

    @Test
    fun code105RefreshesTheTokenAndReplaysTheCall() {
        // The three answers serve the first call, the token refresh and the replay, in that order.
        server.enqueue(MockResponse().setBody("""{"code":105,"msg":"token expired"}"""))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"token":"new-token"},"timeStamp":2000000000}"""))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":"done"}"""))

        // As these tests show, the first flag of isShow turns on the loading dialog and the second
        // turns on error display.
        echo("""{"name":"a"}""", callback().isShow(false, true))
        waitFor { answers.isNotEmpty() }

        // Only the replay's answer reaches onSuccessful; the 105 answer is not passed on.
        assertEquals(listOf("done"), answers.map { it.getString("data") })
        val first = server.takeRequest()
        val refresh = server.takeRequest()
        val replay = server.takeRequest()
        assertEquals("/test/echo", first.path)
        assertEquals("/login/refreshLoginToken", refresh.path)
        assertEquals("/test/echo", replay.path)
        // The replay resends the same body with a JSON content type.
        assertEquals("""{"name":"a"}""", replay.body.readUtf8())
        assertEquals("application/json; charset=UTF-8", replay.getHeader("Content-Type"))
        // The token header is AES-encrypted "token,timestamp". The first request still carries
        // old-token.
        assertTrue(aesDecrypt(first.getHeader("token")!!, "AES_KEY_16_CHARS").startsWith("old-token,"))
        // The refresh answer's token and server time are used by the replay.
        assertEquals("new-token", SpUtils.getStringSp("sp_token"))
        assertEquals("new-token", HttpBean.getToken())
        // The replay's header pairs the refreshed token with the refresh answer's timeStamp,
        // 2000000000.
        assertEquals("new-token,2000000000", aesDecrypt(replay.getHeader("token")!!, "AES_KEY_16_CHARS"))
        // The deviceUUID header pairs the device's unique id with the same timestamp.
        assertEquals(
            "${PublicUtils.getUniqueId(activity)},2000000000",
            aesDecrypt(replay.getHeader("deviceUUID")!!, "AES_KEY_16_CHARS")
        )
    }

    @Test
    fun codeMinus100LogsOutBehindTheLoadingDialog() {
        server.enqueue(MockResponse().setBody("""{"code":-100,"msg":"signed out","timeStamp":1234}"""))

        echo("{}", callback().isShow(true, false))
        // The loading dialog is already showing once the call is enqueued, before any answer.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is RequestDialog && loading.isShowing)
        // The -100 answer still reaches onSuccessful, which is what ends this wait.
        waitFor { answers.isNotEmpty() }

        assertFalse(loading.isShowing)
        assertEquals(listOf(CommonEvent.LOG_OUT), events.map { it.type })
        // The answer's timeStamp 1234 is stored both in preferences and in HttpBean.
        assertEquals(1234L, SpUtils.getLongNotSp("encrypt_timestamp"))
        assertEquals(1234L, HttpBean.getTimestamp())
    }

    @Test
    fun failuresShowTheErrorDialogOrToast() {
        // No body (HTTP 500): the service error toast.
        server.enqueue(MockResponse().setResponseCode(500))
        // A 500 with no body shows the service_error toast, and onSuccessful is not called.
        echo("{}", callback().isShow(false, true))
        waitFor { lastToastText() == activity.getString(R.string.service_error) }
        assertTrue(answers.isEmpty())

        // Without the error display the caller hears of it instead.
        server.enqueue(MockResponse().setResponseCode(500))
        echo("{}", callback().isShow(false, false))
        // With error display off, onFail is called instead.
        waitFor { failed != null }

        // No server: the network error dialog.
        val gone = MockWebServer()
        gone.start()
        gone.shutdown()
        System.setProperty("obvera.server.official", gone.url("/").toString())
        echo("{}", callback().isShow(false, true))
        waitFor { ShadowDialog.getLatestDialog() is PromptDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.internet_error), dialog.window!!.decorView.text(R.id.content_tv))
        assertTrue(answers.isEmpty())
    }

    @Test
    fun serverSwitchAndVersionHostFollowTheSettings() {
        val test = MockWebServer()
        test.start()
        try {
            System.setProperty("obvera.server.test", test.url("/").toString())
            // Server type 2 switches the base URL to the test-server setting.
            SpUtils.putNotSp("sp_server_type", 2)
            assertEquals(test.url("/").toString(), RetrofitHttp.getBaseUrl())
            test.enqueue(MockResponse().setBody("""{"code":0}"""))
            echo("{}", callback())
            waitFor { answers.size == 1 }
            assertEquals("/test/echo", test.takeRequest().path)

            // The version check names its own host; the setting sends it here, path kept.
            System.setProperty("obvera.version.server", server.url("/").toString())
            server.enqueue(MockResponse().setBody("""{"code":0,"data":null}"""))
            // The version request names its own host. The version-server setting replaces that
            // host with the mock server and keeps the /OmniTeamApi/ path.
            RetrofitHttp.getRetrofit(0, "http://version.invalid:8088/OmniTeamApi/").create(BaseApi::class.java)
                .getVersionInfo("7", mapOf("packageName" to "com.obvera.customer")).enqueue(callback())
            waitFor { answers.size == 2 }
            assertEquals("/OmniTeamApi/others/version/android/7?packageName=com.obvera.customer", server.takeRequest().path)
            assertNull(failed)
        } finally {
            // Cleared in finally so that later tests are back on the official server.
            SpUtils.removeNotSp("sp_server_type")
            test.shutdown()
        }
    }
}
