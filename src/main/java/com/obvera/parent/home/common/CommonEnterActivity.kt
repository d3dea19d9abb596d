package com.obvera.parent.home.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.GlideLoader
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SkipManager
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.adapter.TaskTargetAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.ui.ReleaseImgAdapter
import com.google.gson.Gson
import com.lannozo.skip.sdk.BzlService
import com.lannozo.skip.sdk.bean.ChangeModeNoticeData
import com.lannozo.skip.sdk.bean.HistoryDataBean
import com.lannozo.skip.sdk.bean.MeasureData
import com.lannozo.skip.sdk.listener.BasicListener
import com.lcw.library.imagepicker.ImagePicker
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @desc:成绩录入页面
 * Enters the result of an activity (type 1), a homework (type 2), a task (type 3) or one exercise of a
 * plan (type 4). Mode 1 reads the result from the connected skipping rope, mode 2 takes it by hand.
 * Types 1, 2 and 4 send it to the server; type 3 hands the filled targets back to the task reply
 * screen as the sticky event 10, as the manual entry screen does.
 **/
class CommonEnterActivity : BaseActivity() {

    private val homeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this))[HomeViewModel::class.java]
    }

    var id = -1
    var type = -1
    var motionName = ""
    var mode = 2
    var mac = ""

    private var targetAdapter: TaskTargetAdapter? = null
    private var imageAdapter: ReleaseImgAdapter? = null
    private var motionTargets: List<MotionTarget> = ArrayList()

    // Plan exercise (type 4) fields the record is saved under.
    private var entryName = ""
    private var targetId = ""
    private var planDuration = ""

    // The rope's last reading: jumps and seconds. Null until the rope has sent one.
    private var measuredNumber: Int? = null
    private var measuredSeconds: Int? = null
    private var historyRequested = false

    companion object {
        private const val TAG = "CommonEnterActivity"
        private const val PHOTO_ALBUM = 101

        /**
         * @param mode 1 rope device (mac is the connected rope), 2 manual entry
         */
        fun start(context: Context, id: Int, type: Int, motionName: String, mode: Int, mac: String = "") {
            val intent = Intent(context, CommonEnterActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            intent.putExtra("motionName", motionName)
            intent.putExtra("mode", mode)
            intent.putExtra("mac", mac)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_common_enter
    }

    override fun init() {
        id = intent.getIntExtra("id", -1)
        type = intent.getIntExtra("type", -1)
        motionName = intent.getStringExtra("motionName") ?: ""
        mode = intent.getIntExtra("mode", 2)
        mac = intent.getStringExtra("mac") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(
            when (type) {
                1 -> R.string.enter_active
                2 -> R.string.enter_work
                3 -> R.string.answer_task
                else -> R.string.enter_data
            }
        )
        findViewById<TextView>(R.id.tv_motion_name).text = motionName

        val rvTarget = findViewById<RecyclerView>(R.id.rv_target)
        rvTarget.layoutManager = NonScrollLayoutManager(this)
        targetAdapter = TaskTargetAdapter()
        rvTarget.adapter = targetAdapter

        // Only activities and homework carry a remark and pictures.
        if (type == 1 || type == 2) {
            findViewById<LinearLayout>(R.id.ll_remark).visibility = View.VISIBLE
            val rvPicture = findViewById<RecyclerView>(R.id.rv_picture)
            rvPicture.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            rvPicture.isNestedScrollingEnabled = false
            imageAdapter = ReleaseImgAdapter()
            rvPicture.adapter = imageAdapter
            // The trailing bean with an empty url is the add tile.
            imageAdapter?.addData(ImageBean())
        }
        if (mode == 1) {
            findViewById<LinearLayout>(R.id.ll_device).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_device_mac).text = mac
        }
    }

    override fun initData() {
        when (type) {
            1 -> homeViewModel.actInfoFindById(id)
            4 -> homeViewModel.planApiGetSubPlan(id)
        }
        if (mode == 1) {
            bzlService()?.run {
                setBasicListener(basicListener)
                getDeviceBasicInfo { runOnUiThread { findViewById<TextView>(R.id.tv_device_version).text = it.version ?: "" } }
                getDeviceBatteryInfo { runOnUiThread { findViewById<TextView>(R.id.tv_device_battery).text = "${it.battery}%" } }
                getCountdownInfo {
                    runOnUiThread {
                        findViewById<EditText>(R.id.et_countdown_minute).setText(it.countdownMinute.toString())
                        findViewById<EditText>(R.id.et_countdown_second).setText(it.countdownSecond.toString())
                    }
                }
                getCountdownNumberInfo {
                    runOnUiThread { findViewById<EditText>(R.id.et_count_target).setText(it.countdownNumber.toString()) }
                }
            }
        }
    }

    private fun bzlService(): BzlService? = SkipManager.getBzlService(this)

    private val basicListener = object : BasicListener {
        override fun onMeasureData(measureData: MeasureData) {
            runOnUiThread {
                showMode(measureData.mode.toInt())
                fillFromRope(measureData.number.toInt(), measureData.minute.toInt(), measureData.second.toInt(), measureData.heart.toInt())
            }
        }

        override fun onChangeMode(changeModeNoticeData: ChangeModeNoticeData) {
            runOnUiThread { showMode(changeModeNoticeData.mode.toInt()) }
        }

        override fun onReset() {
            runOnUiThread {
                measuredNumber = null
                measuredSeconds = null
                findViewById<TextView>(R.id.tv_live_number).text = ""
                findViewById<TextView>(R.id.tv_live_time).text = ""
                findViewById<TextView>(R.id.tv_live_heart).text = ""
            }
        }
    }

    private fun showMode(deviceMode: Int) {
        val ids = intArrayOf(R.id.rb_mode_free, R.id.rb_mode_countdown, R.id.rb_mode_count)
        if (deviceMode in ids.indices) {
            findViewById<RadioButton>(ids[deviceMode]).isChecked = true
        }
    }

    /**
     * A rope reading fills the targets counted in jumps (unitType 1) and in seconds (unitType 2).
     */
    private fun fillFromRope(number: Int, minute: Int, second: Int, heart: Int) {
        measuredNumber = number
        measuredSeconds = minute * 60 + second
        findViewById<TextView>(R.id.tv_live_number).text = number.toString()
        findViewById<TextView>(R.id.tv_live_time).text = "$minute:$second"
        findViewById<TextView>(R.id.tv_live_heart).text = heart.toString()
        readInputs()
        motionTargets.forEach {
            when (it.unitType) {
                1 -> it.data = number.toString()
                2 -> it.data = measuredSeconds.toString()
            }
        }
        showTargets()
    }

    private fun showTargets() {
        val rvTarget = findViewById<RecyclerView>(R.id.rv_target)
        for (i in 0 until rvTarget.childCount) {
            if (i < motionTargets.size && !motionTargets[i].data.isNullOrBlank()) {
                rvTarget.getChildAt(i).findViewById<EditText>(R.id.et_target).setText(motionTargets[i].data)
            }
        }
    }

    /**
     * Copies what is typed into the targets; a blank row keeps the value it has.
     */
    private fun readInputs() {
        val rvTarget = findViewById<RecyclerView>(R.id.rv_target)
        for (i in 0 until rvTarget.childCount) {
            val input = rvTarget.getChildAt(i).findViewById<EditText>(R.id.et_target).text.toString().trim()
            if (input.isNotBlank() && i < motionTargets.size) {
                motionTargets[i].data = input
            }
        }
    }

    private fun setTargets(list: List<MotionTarget>?) {
        motionTargets = list ?: ArrayList()
        targetAdapter?.setList(motionTargets)
        findViewById<RecyclerView>(R.id.rv_target).post { showTargets() }
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            readInputs()
            if (motionTargets.isEmpty() || motionTargets.any { it.data.isNullOrBlank() }) {
                Kit.showToast(getString(R.string.please_perfect_info))
                return@setOnClickListener
            }
            if (type == 3) {
                // The reply screen saves the task with its own remark and pictures.
                BusUtils.postSticky(CommonEvent(CommonEvent.MOTION_TARGET_LIST, motionTargets))
                finish()
                return@setOnClickListener
            }
            val images = ArrayList<ImageBean>()
            imageAdapter?.data?.forEach {
                if (!TextUtils.isEmpty(it.imageUrls)) {
                    images.add(it)
                }
            }
            if (images.isEmpty()) {
                saveData("", "")
            } else {
                ImageUploadUtils(this, TAG).imageListUpload(images, ImageUploadCallback("", this)).oss()
            }
        }
        imageAdapter?.apply {
            addChildClickViewIds(R.id.iv_delete)
            setOnItemClickListener { _, _, position ->
                if (TextUtils.isEmpty(getItem(position).imageUrls)) {
                    ImagePicker.getInstance()
                        .setTitle(getString(R.string.picture_selection))
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(true)
                        .setSingleType(true)
                        .setMaxCount(9 - (data.size - 1))
                        .setImageLoader(GlideLoader())
                        .start(this@CommonEnterActivity, PHOTO_ALBUM)
                }
            }
            setOnItemChildClickListener { _, v, position ->
                if (v.id == R.id.iv_delete) {
                    remove(getItem(position))
                    if (data.none { TextUtils.isEmpty(it.imageUrls) }) {
                        addData(ImageBean())
                    }
                }
            }
        }
        if (mode == 1) {
            val modes = intArrayOf(R.id.rb_mode_free, R.id.rb_mode_countdown, R.id.rb_mode_count)
            modes.forEachIndexed { deviceMode, rb ->
                findViewById<RadioButton>(rb).setOnClickListener {
                    bzlService()?.setMode(deviceMode) { showResponse(it) }
                }
            }
            findViewById<Button>(R.id.btn_set_countdown).setOnClickListener {
                val minute = findViewById<EditText>(R.id.et_countdown_minute).text.toString().toIntOrNull() ?: 0
                val second = findViewById<EditText>(R.id.et_countdown_second).text.toString().toIntOrNull() ?: 0
                bzlService()?.setCountdownInfo(minute.toByte(), second.toByte()) { showResponse(it) }
            }
            findViewById<Button>(R.id.btn_set_count_target).setOnClickListener {
                val number = findViewById<EditText>(R.id.et_count_target).text.toString().toIntOrNull() ?: 0
                bzlService()?.setCountdownNumberInfo(number) { showResponse(it) }
            }
            findViewById<Button>(R.id.btn_history).setOnClickListener {
                bzlService()?.readHistoryData { list ->
                    runOnUiThread {
                        // The history screen reads the sessions from this key; a picked one
                        // comes back as the sticky event 41.
                        SpUtils.putSp("sp_skip_history_data", Gson().toJson(list))
                        historyRequested = true
                        SkipHistoryActivity.start(this)
                    }
                }
            }
        }
    }

    /**
     * @param result 1 成功，2 失败
     */
    private fun showResponse(result: Int) {
        runOnUiThread {
            if (result == 1) Kit.showSuccessToast(getString(R.string.successful_operation))
            else Kit.showErrorToast(getString(R.string.operation_failed))
        }
    }

    /**
     * Sends the result with the uploaded picture and video urls, each list comma separated.
     */
    fun saveData(image: String, video: String) {
        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        val duration = (measuredSeconds ?: motionTargets.firstOrNull { it.unitType == 2 }?.data ?: "").toString()
        when (type) {
            1 -> {
                val num = (measuredNumber ?: motionTargets.firstOrNull { it.unitType == 1 }?.data ?: "").toString()
                var taskTarget = ""
                motionTargets.forEach { taskTarget += (it.name + it.data + it.unit + "，") }
                homeViewModel.updateActInfo(duration, image, motionTargets, remark, id.toString(), num,
                    taskTarget.dropLast(1), video)
            }
            2 -> {
                val completeDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                homeViewModel.uploadStudentTask(completeDate, duration, image, motionTargets, remark, id.toString(), video)
            }
            4 -> {
                // A rope reading replaces the planned duration, which is kept in milliseconds.
                val recordDuration = measuredSeconds?.let { (it * 1000L).toString() } ?: planDuration
                homeViewModel.saveSubPlanRecord(recordDuration, entryName, id.toString(), targetId, motionTargets)
            }
        }
    }

    override fun initSubscribe() {
        homeViewModel.actInfoFindByIdResult.observe(this) {
            it?.success?.let { bean -> setTargets(bean.motionTargetList) }
        }
        homeViewModel.planApiGetSubPlanResult.observe(this) {
            it?.success?.let { bean ->
                entryName = bean.dataDo.entryName
                targetId = bean.dataDo.targetId
                planDuration = bean.dataDo.duration
                // The list holds the exercise's goals; the record takes what was achieved.
                bean.targetList.forEach { target -> target.data = "" }
                setTargets(bean.targetList)
            }
        }
        homeViewModel.updateActInfoResult.observe(this) { showSaved(it?.success) }
        homeViewModel.uploadStudentTaskResult.observe(this) { showSaved(it?.success) }
        homeViewModel.saveSubPlanRecordResult.observe(this) { showSaved(it?.success) }
    }

    private fun showSaved(success: String?) {
        success ?: return
        Kit.showSuccessToast(success)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES)?.forEach { path ->
                imageAdapter?.let { adapter ->
                    val bean = ImageBean()
                    bean.imageUrls = path
                    // The add tile stays last; at nine pictures it gives way to the ninth.
                    if (adapter.data.size == 9) adapter.setData(adapter.data.size - 1, bean)
                    else adapter.addData(adapter.data.size - 1, bean)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mode == 1) {
            bzlService()?.setBasicListener(null)
        }
    }

    /**
     * Type 1 closes the screen. Type 10 carries the homework's or task's targets from the screen
     * that opened the entry; type 41 is a session picked on the rope history screen.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> finish()
            CommonEvent.MOTION_TARGET_LIST -> if (type == 2 || type == 3) {
                (event.`object` as? List<*>)?.filterIsInstance<MotionTarget>()?.let { setTargets(it) }
            }
            CommonEvent.SKIP_HISTORY_DATA -> if (historyRequested) {
                (event.`object` as? HistoryDataBean)?.let {
                    fillFromRope(it.number, it.minute, it.second, it.heartRate)
                }
            }
        }
    }
}
