/*
 * Checks which URLs WebActivity loads and shares. The user-agreement page is loaded from the
 * server's base URL, and a shared advert link carries no session token. No server is involved:
 * Robolectric's WebView only records the URL, and sharing is read from the started chooser intent.
 */
package com.obvera.commonui

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Before
    fun setUp() {
        Kit.init(RuntimeEnvironment.getApplication())
        SpUtils.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Launches the screen through its start helper from a host activity, the same way
     * TestHost.open does.
     */
    private fun open(start: (Activity) -> Unit): WebActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * The shadow WebView records the last URL handed to it without loading a page.
     */
    private fun loadedUrl(activity: WebActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun theUserAgreementPageIsLoadedFromTheServer() {
        val activity = open { WebActivity.start(it, "User_Agreement", "User Agreement") }
        // The User_Agreement type maps to msg.html?type=2 under the base URL.
        assertEquals(RetrofitHttp.getBaseUrl() + "msg.html?type=2", loadedUrl(activity))
        assertEquals("User Agreement", activity.titleTv.text.toString())
    }

    @Test
    fun aSharedAdvertLinkCarriesNoSessionToken() {
        // A token is stored so that a leak would show up in the shared text.
        SpUtils.putSp("sp_token", "session-token-1")
        val activity = open { WebActivity.start(it, type = 2, id = "7") }
        // The menu starts a chooser whose EXTRA_INTENT holds the text being shared.
        activity.baseMenuView.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Exact equality, so any token appended to the link fails the test.
        assertEquals(RetrofitHttp.getBaseUrl() + "adv.html?id=7", shared)
    }
}
