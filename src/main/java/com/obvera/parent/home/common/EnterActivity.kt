/*
 * Chooses how a motion record of a given id and type gets entered. `start` puts the id, type and
 * motion name into intent extras and posts the target list as a sticky `CommonEvent`, which `init`
 * and the sticky handler pick up here. `initView` sets the title by type; for any motion other
 * than "跳绳" it closes itself at once and forwards to `CommonEnterActivity`. For "跳绳" both options
 * stay visible: the device option opens `DeviceActivity` with the stored default student id, and
 * the manual option opens `ManuallyEnterActivity` for type 3 or `CommonEnterActivity` otherwise.
 */
package com.obvera.parent.home.common

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.device.DeviceActivity
import com.obvera.parent.network.bean.MotionTarget
import org.greenrobot.eventbus.Subscribe

/**
 * @desc:录入页面
 **/
class EnterActivity : BaseActivity() {

    /**
     * Only 1, 2 and 3 are handled in `initView`; the default -1 matches no branch, so the title
     * and option visibility stay as the layout sets them.
     */
    var type = -1
    var motionName = "" //运动名称
    var id = -1
    /**
     * Replaced by the sticky handler with the list that `start` posted, and handed to
     * `ManuallyEnterActivity` when type is 3.
     */
    private var motionTargets = mutableListOf<MotionTarget>()

    companion object {
        private val TAG = EnterActivity::class.java.simpleName

        fun start(
            context: Context,
            id: Int,
            type: Int,
            motionTargets: List<MotionTarget>?,
            motionName: String
        ) {
            val intent = Intent(context, EnterActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            intent.putExtra("motionName", motionName)
            // The list travels as a sticky event rather than an extra, and is posted before
            // `startActivity`, so it is already waiting when the new screen's sticky handler is
            // delivered events.
            BusUtils.postSticky(CommonEvent(CommonEvent.MOTION_TARGET_LIST, motionTargets))
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_enter
    }

    override fun init() {
        if (null != intent) {
            // When an extra is absent, type and id fall back to -1.
            type = intent.getIntExtra("type", -1)
            motionName = intent.getStringExtra("motionName")
            id = intent.getIntExtra("id", -1)
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        // The three branches differ only in the title string: each shows both options, then hides
        // the device option and hands off for any motion name other than "跳绳", so device entry is
        // offered only for that motion.
        when (type) {
            1 -> {
                titleTv.text = getString(R.string.enter_active)
                findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.manual_entry_layout).visibility = View.VISIBLE
                if (motionName != "跳绳") {
                    findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.GONE
                    // `finish()` only schedules this screen's destruction, so the `start` call
                    // below still runs and the user lands on `CommonEnterActivity`.
                    finish()
                    CommonEnterActivity.start(this,id,type,motionName, 2)
                }
            }
            2 -> {
                titleTv.text = getString(R.string.enter_work)
                findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.manual_entry_layout).visibility = View.VISIBLE
                if (motionName != "跳绳") {
                    findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.GONE
                    finish()
                    CommonEnterActivity.start(this,id,type,motionName, 2)
                }
            }
            3 -> {
                titleTv.text = getString(R.string.answer_task)
                findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.manual_entry_layout).visibility = View.VISIBLE
                if (motionName != "跳绳") {
                    findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.GONE
                    finish()
                    CommonEnterActivity.start(this,id,type,motionName, 2)
                }
            }
        }

    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.boot_device_layout).setOnClickListener {
            //开机设备
            // Continues only when a default student id is stored; with none (0) the click does
            // nothing.
            if (SpUtils.getIntSp("sp_default_student_id") != 0) {
                finish()
                // Reads the stored student id again instead of reusing the checked value, and
                // passes it with the record id, motion name and type.
                DeviceActivity.start(
                    this,
                    id,
                    SpUtils.getIntSp("sp_default_student_id"),
                    motionName, type
                )
            }
        }

        findViewById<LinearLayout>(R.id.manual_entry_layout).setOnClickListener {
            //手动录入
            finish()
            // Type 3 goes to the per-target input list, carrying the targets received through the
            // sticky event; other types use the same `CommonEnterActivity` arguments as the
            // automatic hand-off in `initView`.
            if (type == 3) {
                ManuallyEnterActivity.start(this, motionTargets)
            } else {
                CommonEnterActivity.start(this,id, type, motionName, 2)
            }
        }
    }

    override fun initSubscribe() {

    }

    /**
     * An overload of `finish` by parameter that serves as the event handler. Because it is sticky,
     * it still receives the list posted by `start` before this activity existed. `FINISH_ACTIVITY`
     * closes the screen.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }

            CommonEvent.MOTION_TARGET_LIST -> {
                // The event's object is assigned directly, so this field holds the same list
                // instance that was posted.
                motionTargets = event.`object` as MutableList<MotionTarget>
            }

        }
    }

}
