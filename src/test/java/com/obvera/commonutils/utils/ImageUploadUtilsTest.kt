/*
 * Sends a photo and a video through ImageUploadUtils.imageListUpload to a MockWebServer; setUp
 * sets the endpoint system property to the server's address and tearDown clears it. Each file
 * becomes one PUT whose body is the file's bytes. The path is a fixed prefix, 32 hex characters
 * and the file's own extension. The callback gets the beans back with imageUrls rewritten from
 * local paths to the endpoint plus that object path, in the order given.
 */
package com.obvera.commonutils.utils

import androidx.appcompat.app.AppCompatActivity
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageUploadUtilsTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        Kit.init(RuntimeEnvironment.getApplication())
        server = MockWebServer()
        server.start()
        // The port is only known after start(), and the property has to be in place before any
        // upload reads it.
        System.setProperty("obvera.oss.endpoint", "http://127.0.0.1:${server.port}")
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("obvera.oss.endpoint")
    }

    @Test
    fun listUploadPutsEachFileAndHandsBackItsUrl() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val photo = File(activity.filesDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val video = File(activity.filesDir, "clip.mp4").apply { writeBytes(byteArrayOf(5, 6)) }
        val beans = listOf(photo, video).map { file -> ImageBean().apply { imageUrls = file.path } }
        // One empty response per file, one for each expected PUT.
        repeat(2) { server.enqueue(MockResponse()) }
        // null means no callback yet; on failure an empty list ends the wait, and the URL check
        // then fails instead of hanging.
        var uploaded: List<ImageBean>? = null

        ImageUploadUtils(activity, "test").imageListUpload(beans, object : ImageUploadUtils.UploadMultipleCallBack {
            override fun uploadSuccess(imageList: List<ImageBean>?) {
                uploaded = imageList
            }

            override fun uploadFail() {
                uploaded = emptyList()
            }
        }).oss()
        waitFor { uploaded != null }

        // takeRequest returns requests in arrival order, so the photo is expected first.
        val photoPut = server.takeRequest()
        val videoPut = server.takeRequest()
        assertEquals("PUT", photoPut.method)
        // Passing the path as the message prints it when the match fails.
        assertTrue(photoPut.path, photoPut.path!!.matches(Regex("/obvera/app/[0-9a-f]{32}\\.jpg")))
        assertTrue(videoPut.path, videoPut.path!!.matches(Regex("/obvera/app/[0-9a-f]{32}\\.mp4")))
        assertEquals(listOf(1, 2, 3, 4), photoPut.body.readByteArray().map { it.toInt() })
        // Each returned URL is the endpoint joined with the path its PUT used.
        assertEquals(
            listOf("http://127.0.0.1:${server.port}${photoPut.path}", "http://127.0.0.1:${server.port}${videoPut.path}"),
            uploaded!!.map { it.imageUrls })
    }
}
