/*
 * Shows one cached launch advertisement with a skip countdown, then opens login or the main screen
 * depending on whether a token is stored. initData picks the next ad in rotation, saves the
 * updated shown flags and starts the handler. The countdown end, a tap on the skip label and a tap
 * on the image all go through skip.
 */
package com.obvera.customer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.AdvertiseResult
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

/**
 * Launch advertisement page with a skip countdown
 */
class AdvertiseActivity: BaseActivity() {

    companion object {
        private const val TAG = "AdvertiseActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, AdvertiseActivity::class.java))
        }

        private const val HANDLER_COUNTDOWN = 0
    }

    private val advertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[AdvertiseViewModel::class.java]
    }
    private var advId = ""
    /**
     * The label shows this value before each decrement: initData shows 5, then ticks at 0, 1, 2, 3
     * and 4 seconds show 5, 4, 3, 2 and 1, and the tick at 5 seconds finds 0 and calls skip, so 0
     * is never shown.
     */
    private var countdownNum = 5

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == HANDLER_COUNTDOWN) {
                if (countdownNum > 0) {
                    setCountDownNum()
                    countdownNum--
                    sendEmptyMessageDelayed(HANDLER_COUNTDOWN, 1000)
                } else {
                    skip()
                }
            }
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_advertise
    }

    override fun initView() {
        PublicUtils.setStatusBarView(this, findViewById(R.id.advertise_status_bar))
    }

    override fun initData() {
        val advertiseData = SpUtils.getStringNotSp("sp_advertise_data")
        val advertiseBean = Gson().fromJson(advertiseData, AdvertiseResult::class.java)
        // Only the list returned by the view model is rotated and saved, not the raw cached list.
        val availableAdvData = advertiseViewModel.getAvailableAdvData(advertiseBean.list)
        if (availableAdvData.isNotEmpty()) {
            var isAllShown = true
            for (availableAdv in availableAdvData) {
                if (!availableAdv.isShown) {
                    advId = availableAdv.id
                    showImg(availableAdv.cover)
                    availableAdv.isShown = true
                    isAllShown = false
                    break
                }
            }
            // every ad has been shown once: start the rotation over
            if (isAllShown) {
                for (availableAdv in availableAdvData) {
                    availableAdv.isShown = false
                }
                advId = availableAdvData[0].id
                showImg(availableAdvData[0].cover)
                availableAdvData[0].isShown = true
            }
            advertiseBean.list.clear()
            advertiseBean.list.addAll(availableAdvData)
            val finalAdvData = Gson().toJson(advertiseBean)
            // Saving the flags moves the rotation on each launch: with three ads flagged [true,
            // false, false], the second one is shown and saved as true. Once all three are true,
            // the flags are reset and the first one is shown.
            SpUtils.putNotSp("sp_advertise_data", finalAdvData)
        } else {
            // With no ads, advId stays empty, so the image tap does nothing and only the countdown
            // or skip label leaves.
            advId = ""
            showImg("")
        }
        setCountDownNum()
        handler.sendEmptyMessage(HANDLER_COUNTDOWN)
    }

    private fun showImg(cover: String) {
        val options = RequestOptions().centerCrop().placeholder(R.drawable.layer_welcome_bg).error(R.drawable.layer_welcome_bg)
        if (!TextUtils.isEmpty(cover)) {
            // Glide is not given an empty cover, and the welcome background is used while loading
            // or if loading fails.
            Glide.with(applicationContext).load(cover).apply(options).into(findViewById<ImageView>(R.id.advertise_img))
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.advertise_time_layout).setOnClickListener {
            skip()
        }
        findViewById<ImageView>(R.id.advertise_img).setOnClickListener {
            if (!TextUtils.isEmpty(advId)) {
                // skip starts the next screen first, so WebActivity is started after it and sits
                // on top.
                skip()
                WebActivity.start(this, type = 2, id = advId)
            }
        }
    }

    private fun skip() {
        // Clearing the queue first means a pending tick cannot call skip a second time after this
        // one.
        handler.removeCallbacksAndMessages(null)
        val token = SpUtils.getStringSp("sp_token")
        if (TextUtils.isEmpty(token)) {
            LoginActivity.start(this)
        } else {
            MainActivity.start(this)
        }
        finish()
    }

    private fun setCountDownNum() {
        val timeTv = findViewById<TextView?>(R.id.advertise_time_tv)
        if (timeTv != null) {
            val skipString = String.format(getString(R.string.skip_ads), "$countdownNum")
            timeTv.text = skipString
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This drops pending ticks when the activity is destroyed before the countdown ends.
        handler.removeCallbacksAndMessages(null)
    }
}
