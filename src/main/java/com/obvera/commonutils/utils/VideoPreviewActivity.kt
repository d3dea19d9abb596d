/*
 * Shows a full-screen preview of one video that loops, with its first frame displayed until
 * playback is ready. start stores the path, Uri and first-frame bitmap in companion fields and
 * then launches the activity, and the lifecycle hooks read those fields back. A non-empty path
 * takes priority over the Uri. When the player is prepared, it starts playback and hides the
 * first-frame image. When playback completes, it starts again, and onDestroy suspends the player.
 */
package com.obvera.commonutils.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import com.obvera.commonutils.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.view.MyVideoView
import com.bumptech.glide.Glide

class VideoPreviewActivity : BaseActivity() {

    companion object {
        private const val TAG = "VideoPreviewActivity"
        /**
         * These fields live in the companion object, so they stay set across launches until start
         * overwrites all three.
         */
        private var videoUri: Uri? = null
        private var videoPath: String? = ""
        private var firstFrame: Bitmap? = null

        /**
         * Arguments go through static fields, not Intent extras, so nothing needs to be parcelled.
         * Each call overwrites all three, including setting unused ones to null.
         */
        fun start(context: Context, path: String?, uri: Uri?,firstFrameP: Bitmap?) {
            videoUri = uri
            videoPath = path
            firstFrame = firstFrameP
            val starter =
                Intent(context, VideoPreviewActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_video_preview
    }

    override fun initView() {
        PublicUtils.setStatusBarView(this, findViewById(R.id.video_preview_status_bar_view))
        // Chooses the path when it is non-empty and otherwise the Uri; if both are missing, no
        // source is set and the first-frame image stays visible.
        if (!TextUtils.isEmpty(videoPath)) {
            findViewById<MyVideoView>(R.id.video_preview).setVideoPath(videoPath)
        } else if (videoUri != null) {
            findViewById<MyVideoView>(R.id.video_preview).setVideoURI(videoUri)
        }
        val mController = MediaController(this)
        // The controller is attached but kept invisible, so no playback controls are shown.
        mController.visibility = View.INVISIBLE
        findViewById<MyVideoView>(R.id.video_preview).setMediaController(mController)

    }

    override fun initData() {

        // Glide loads the in-memory bitmap into the overlay image that covers the player until it
        // is prepared.
        if (firstFrame != null) {
            Glide.with(applicationContext).load(firstFrame).into(findViewById<ImageView>(R.id.first_frame_img))
        }

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.video_preview_back_layout).setOnClickListener {
            finish()
        }

        // 视频已经准备就绪
        findViewById<MyVideoView>(R.id.video_preview).setOnPreparedListener {
            LogUtils.i(TAG, "onCompletion: 开始播放")
            // Starts playback as soon as the source is ready and then removes the first-frame
            // overlay, so the still image stays up until real frames are available.
            it.start()
            findViewById<ImageView>(R.id.first_frame_img).visibility = View.GONE
        }

        // 视频播放完成
        findViewById<MyVideoView>(R.id.video_preview)
            .setOnCompletionListener {
                LogUtils.i(
                    TAG, "onCompletion: 播放完成了继续播放  " +
                            findViewById<MyVideoView>(R.id.video_preview).isPlaying
                )
                // Restarting in the completion callback makes the video loop without end until the
                // screen is closed.
                it.start()

            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the case where the layout has no video_preview view when the
        // activity is destroyed.
        if (findViewById<MyVideoView>(R.id.video_preview) != null) {
            findViewById<MyVideoView>(R.id.video_preview).suspend()
        }
    }
}
