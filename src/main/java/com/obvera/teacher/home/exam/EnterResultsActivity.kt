/*
 * Offers two ways to enter results for an exam that arrives through intent extras. One route
 * retrieves scores from a device and is only shown when motionId is "8". It opens
 * BootDeviceActivity. The other route is manual entry, which opens ManualEntryActivity with the
 * exam and its motion targets. initView reads the bean that init stores. The screen closes itself
 * when a CommonEvent of type FINISH_ACTIVITY arrives on the EventBus.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.PhysicalExamBean
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

class EnterResultsActivity : BaseActivity() {

    private var physicalExamBean: PhysicalExamBean? = null
    private val list = ArrayList<MotionTargetBean>()

    override fun setLayoutViewId() = R.layout.activity_enter_results

    override fun init() {
        // A missing extra leaves the bean null, and a null motionId is not "8", so the device
        // option is hidden.
        physicalExamBean = intent.getSerializableExtra("physicalExamBean") as PhysicalExamBean?
        val motionTargetList = intent.getSerializableExtra("motionTargetList") as ArrayList<MotionTargetBean>?
        motionTargetList?.let {
            // Copies the targets into a list that is never null, so manual entry always receives a
            // list, even an empty one.
            list.addAll(it)
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.enter_results)

        // motionId 为 8 时才显示从设备中获取成绩
        if (physicalExamBean?.motionId != "8"){
            findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.boot_device_layout).visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        //从设备中获取成绩
        findViewById<LinearLayout>(R.id.boot_device_layout).setOnClickListener {
            BootDeviceActivity.start(this)
        }

        //手动录入
        findViewById<LinearLayout>(R.id.manual_entry_layout).setOnClickListener {
            // Passes on the bean, which may be null, together with the copied target list.
            ManualEntryActivity.start(this, physicalExamBean, list)
        }
    }

    /**
     * EventBus subscriber: only FINISH_ACTIVITY closes the screen, and other event types are
     * ignored. The no-argument finish() call inside is Activity's own method, not this overload.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

    override fun initData() {

    }

    override fun initSubscribe() {
    }

    companion object{
        private const val TAG = "EnterResultsActivity"

        /**
         * Both arguments are nullable, and a null one simply leaves its extra absent for init to
         * handle.
         */
        fun start(context: Context, physicalExamBean: PhysicalExamBean?, motionTargetList: ArrayList<MotionTargetBean>?) {
            val intent = Intent(context, EnterResultsActivity::class.java)
            intent.putExtra("physicalExamBean", physicalExamBean)
            intent.putExtra("motionTargetList", motionTargetList)
            context.startActivity(intent)
        }
    }
}
