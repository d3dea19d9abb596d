/*
 * Edits an existing sports assignment, or shows it read-only when isDetails is set. init reads the
 * PhysicalEducationBean extra; initData copies it into the SportTaskVo dataBean and fills the
 * form. The row listeners open picker screens, and refreshData writes each returned TeacherEvent
 * into both dataBean and the matching label. The save buttons run saveData, which validates the
 * form and dates and then calls modifyPhysicalEducation; the observers either finish or, for
 * save-and-publish, chain releaseJob. dataBean is lateinit and assigned only in initData, so
 * listeners and event handling depend on initData having run.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.task.TargetActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.PhysicalEducationBean
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.SportTaskVo
import org.greenrobot.eventbus.Subscribe

/**
 * @Description 编辑作业
 */
class EditJobActivity : BaseActivity() {

    /**
     * Null when the screen is started without a bean; initData then leaves dataBean holding only
     * schoolId, and the release step sends empty id and status.
     */
    private var physicalEducationBean: PhysicalEducationBean? = null
    /**
     * The payload sent to modifyPhysicalEducation, filled by initData, by picker events in
     * refreshData and by checkData from the text fields.
     */
    private lateinit var dataBean: SportTaskVo
    private var isDetails: Boolean = false//是否是编辑,false为编辑，true为详情
    /**
     * Set by the button pressed, before saveData runs, and read later in the modify-result
     * observer to decide whether to chain releaseJob.
     */
    private var isSaveAndPublish = false

    /**
     * Created lazily on first access, with this activity as owner and TeacherViewModelFactory
     * supplying the instance.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this))[HomeViewModel::class.java]
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_edit_job
    }

    override fun init() {
        // Cast to a nullable type, so a missing extra gives null instead of throwing.
        physicalEducationBean = intent.getSerializableExtra("physicalEducationBean") as PhysicalEducationBean?
        isDetails = intent.getBooleanExtra("isDetails", false)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.scrollViewSlidingConflict(this, findViewById(R.id.job_scroll))
        baseTitleView.visibility = View.VISIBLE
        // The index row is not disabled here; its click listener checks isDetails itself instead.
        if (isDetails) {
            titleTv.text = getString(R.string.job_details)
            findViewById<LinearLayout>(R.id.physical_fitness_layout).isEnabled = false
            findViewById<EditText>(R.id.job_name_et).isEnabled = false
            findViewById<LinearLayout>(R.id.starting_time_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.end_time_layout).isEnabled = false
            findViewById<EditText>(R.id.training_time_et).isEnabled = false
            findViewById<LinearLayout>(R.id.class_layout).isEnabled = false
            findViewById<EditText>(R.id.work_requirements_et).isEnabled = false
            // INVISIBLE keeps the layout space while hiding the save buttons.
            findViewById<LinearLayout>(R.id.save_layout).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_physical_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_index_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_class_arrow).visibility = View.INVISIBLE
        } else {
            titleTv.text = getString(R.string.edit_assignment)
        }
    }

    override fun initData() {
        dataBean = SportTaskVo()
        // Falls back to an empty string when no value is stored.
        dataBean.schoolId = SpUtils.getStringNotSp("current_depId") ?: ""
        // Without a bean the form stays blank and dataBean keeps its defaults apart from schoolId.
        physicalEducationBean?.let { bean ->
            val startSecond = bean.startDate.toLong()
            val endSecond = bean.endDate.toLong()

            // Kept as yyyy-MM-dd strings because saveData parses dataBean dates back with that
            // same pattern.
            val startTime = CalendarUtils.s2Date(startSecond, "yyyy-MM-dd")
            val endTime = CalendarUtils.s2Date(endSecond, "yyyy-MM-dd")

            dataBean.id = bean.id ?: ""
            dataBean.motionId = bean.motionId ?: ""
            dataBean.motionName = bean.motionName ?: ""
            dataBean.name = bean.name ?: ""
            dataBean.startDate = startTime
            dataBean.endDate = endTime
            dataBean.duration = bean.duration ?: ""
            dataBean.planTargetlList = bean.planTargetlList
            // The class list is cleared and given this single class, so an existing task starts
            // with exactly one class until SELECT_CLASS replaces it.
            val classes = dataBean.Classes(bean.classId, bean.className, bean.gradeId, bean.gradeName)
            dataBean.classes.clear()
            dataBean.classes.add(classes)
            dataBean.workRequire = bean.workRequire ?: ""
            //赋值
            findViewById<TextView>(R.id.physical_fitness_tv).text = bean.motionName ?: ""
            // Joins each target as name+data+unit, adding a comma only after the first; targets
            // (Run,50,m) and (Jump,2,m) give "Run50m,Jump2m". With an empty list index_tv keeps
            // its current text.
            if (bean.planTargetlList.isNotEmpty()) {
                val sb = StringBuilder()
                for (item in bean.planTargetlList) {
                    sb.append(if (sb.isEmpty()) "" else ",").append(item.name ?: "").append(item.data ?: "").append(item.unit ?: "")
                }
                findViewById<TextView>(R.id.index_tv).text = sb.toString()
            }
            findViewById<EditText>(R.id.job_name_et).setText(bean.name ?: "")
            findViewById<TextView>(R.id.starting_time_tv).text = startTime
            findViewById<TextView>(R.id.end_time_tv).text = endTime
            findViewById<EditText>(R.id.training_time_et).setText(bean.duration ?: "")
            findViewById<TextView>(R.id.class_tv).text = bean.className ?: ""
            findViewById<EditText>(R.id.work_requirements_et).setText(bean.workRequire ?: "")
            // Year and semester are only displayed and are not copied into dataBean.
            findViewById<TextView>(R.id.year_tv).text = bean.yearStr
            findViewById<TextView>(R.id.semester_tv).text = bean.semester
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.physical_fitness_layout).setOnClickListener {
            //体育考核
            PhysicalFitnessActivity.start(this@EditJobActivity, dataBean.motionId ?: "", 1)
        }
        findViewById<LinearLayout>(R.id.index_layout).setOnClickListener {
            //考核指标
            if (isDetails) {
                return@setOnClickListener
            }
            // Targets are looked up by motionId, so a motion must be chosen first; otherwise only
            // an error toast appears.
            if (!TextUtils.isEmpty(dataBean.motionId)) {
                TargetActivity.start(this@EditJobActivity, dataBean.motionId)
            } else {
                Kit.showErrorToast(getString(R.string.physical_fitness) + "???")
            }
        }
        findViewById<LinearLayout>(R.id.starting_time_layout).setOnClickListener {//开始时间
            // Start and end open the same screen, told apart by the second number (1 or 2);
            // refreshData takes the results as JOB_START_TIME and JOB_END_TIME.
            WorkTimeActivity.start(this@EditJobActivity, dataBean.startDate, 1, 1)
        }
        findViewById<LinearLayout>(R.id.end_time_layout).setOnClickListener {//结束时间
            WorkTimeActivity.start(this@EditJobActivity, dataBean.endDate, 2, 1)
        }
        findViewById<LinearLayout>(R.id.class_layout).setOnClickListener {//选择班级
            // The first stored class id is passed as the current selection, or an empty string if none is stored.
            SelectClassActivity.start(this@EditJobActivity, dataBean.classes.firstOrNull()?.classId ?: "", 2)
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener { //保存
            // The flag must be set before saveData, since the observer reads it only when the
            // asynchronous result arrives.
            isSaveAndPublish = false
            saveData()
        }
        findViewById<Button>(R.id.btn_save_and_publish).setOnClickListener { //保存并发布
            isSaveAndPublish = true
            saveData()
        }
    }

    /**
     * Runs checkData first, which also copies name, duration and requirements into dataBean, then
     * the date rule, and only then submits.
     */
    private fun saveData() {
        if (checkData()) {
            //时间比较 start<=end && end>=now
            val startRStamp = CalendarUtils.date2ms(dataBean.startDate, "yyyy-MM-dd")
            val endRStamp = CalendarUtils.date2ms(dataBean.endDate, "yyyy-MM-dd")
            // Today is formatted to yyyy-MM-dd and parsed back, dropping the time of day, so all
            // three values are compared by whole day.
            val nowRStamp = CalendarUtils.date2ms(CalendarUtils.s2Date(System.currentTimeMillis() / 1000, "yyyy-MM-dd"), "yyyy-MM-dd")
            // Start may lie in the past; only the end must be no earlier than start and no earlier
            // than today. An end date of today passes, one of yesterday fails.
            if (!(endRStamp >= startRStamp && endRStamp >= nowRStamp)) {
                Kit.showErrorToast(R.string.time_error)
                return
            }

            // The outcome arrives through modifyPhysicalEducationResult, observed in
            // initSubscribe.
            homeViewModel.modifyPhysicalEducation(dataBean)//提交数据
        }
    }

    /**
     * Fields are checked in screen order and the first empty one shows its toast and returns
     * false. Name, duration and requirements are written into dataBean before any check, so a
     * failed validation still updates them. Motion, targets, dates and classes are checked only
     * through their labels, while their dataBean values come from initData or refreshData.
     */
    private fun checkData(): Boolean {
        val physicalFitness = findViewById<TextView>(R.id.physical_fitness_tv).text.toString().trim()
        val index = findViewById<TextView>(R.id.index_tv).text.toString().trim()
        val jobName = findViewById<EditText>(R.id.job_name_et).text.toString().trim()
        dataBean.name = jobName
        val startingTime = findViewById<TextView>(R.id.starting_time_tv).text.toString().trim()
        val endTime = findViewById<TextView>(R.id.end_time_tv).text.toString().trim()
        val trainingTime = findViewById<EditText>(R.id.training_time_et).text.toString().trim()
        dataBean.duration = trainingTime
        val trainingClass = findViewById<TextView>(R.id.class_tv).text.toString().trim()
        val workRequirements = findViewById<EditText>(R.id.work_requirements_et).text.toString().trim()
        dataBean.workRequire = workRequirements
        if (TextUtils.isEmpty(physicalFitness)) {
            Kit.showErrorToast(getString(R.string.please_select_an_item))
            return false
        }

        if (TextUtils.isEmpty(index)) {
            Kit.showErrorToast(getString(R.string.please_select_an_index))
            return false
        }

        if (TextUtils.isEmpty(jobName)) {
            Kit.showErrorToast(getString(R.string.please_enter_the_job_name))
            return false
        }

        if (TextUtils.isEmpty(startingTime)) {
            Kit.showErrorToast(getString(R.string.job_start_time))
            return false
        }

        if (TextUtils.isEmpty(endTime)) {
            Kit.showErrorToast(getString(R.string.job_end_time))
            return false
        }

        if (TextUtils.isEmpty(trainingTime)) {
            Kit.showErrorToast(getString(R.string.please_enter_training_duration))
            return false
        }

        if (TextUtils.isEmpty(trainingClass)) {
            Kit.showErrorToast(getString(R.string.please_select_a_class))
            return false
        }

        if (TextUtils.isEmpty(workRequirements)) {
            Kit.showErrorToast(getString(R.string.please_enter_the_job_requirements_manually))
            return false
        }
        return true
    }

    override fun initSubscribe() {
        //观察编辑作业的结果
        homeViewModel.modifyPhysicalEducationResult.observe(this){ result->
            if (result == null) return@observe
            // Null results and results without a success message are ignored here, so a failure
            // leaves the screen open.
            result.success?.let { message ->
                val pb = physicalEducationBean
                // Release uses the id and status of the original bean, not dataBean; with no bean
                // both are empty strings.
                if (isSaveAndPublish) {//保存并发布，观察发布结果
                    val id = pb?.id ?: ""
                    val status = pb?.status ?: ""
                    homeViewModel.releaseJob(id, status)//发布作业
                } else {
                    Kit.showSuccessToast(message)
                    // The refresh event is posted before finish so listeners of REFRESH_JOB_LIST
                    // can reload the list.
                    BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_JOB_LIST, null))
                    finish()
                }
            }
        }

        //观察发布的结果
        homeViewModel.releaseJobResult.observe(this){ result->
            if (result == null) return@observe
            // Same ending as a plain save: toast, refresh event, then finish.
            result.success?.let { message ->
                Kit.showSuccessToast(message)
                BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_JOB_LIST, null))
                finish()
            }
        }
    }

    /**
     * Each branch casts event.object to the type it expects, so a payload of another type throws
     * ClassCastException.
     */
    @Subscribe
    fun refreshData(event: TeacherEvent) {
        when (event.type) {
            TeacherEvent.SELECT_PHYSICAL_FITNESS -> {//体育考核
                val bean = event.`object` as PhysicalFitnessBean
                dataBean.motionId = bean.id
                dataBean.motionName = bean.name
                findViewById<TextView>(R.id.physical_fitness_tv).text = bean.name ?: ""
            }
            // Replaces the whole class list with the selection and shows the names comma-joined;
            // classes A and B display as "A,B".
            TeacherEvent.SELECT_CLASS -> {//选择班级
                val datas = event.`object` as ArrayList<MyClassBean>
                val classIds = StringBuilder()//班级Ids
                val classNames = StringBuilder()
                dataBean.classes.clear()
                for (i in datas.indices) {
                    val bean = datas[i]
                    val classes = dataBean.Classes(bean.classId, bean.className, bean.gradeId, bean.gradeName)
                    dataBean.classes.add(classes)
                    if (classIds.isEmpty()) {
                        classIds.append(bean.classId)
                    } else {
                        classIds.append("," + bean.classId)
                    }
                    if (classNames.isEmpty()) {
                        classNames.append(bean.className)
                    } else {
                        classNames.append("," + bean.className)
                    }
                }
                findViewById<TextView>(R.id.class_tv).text = classNames.toString()
            }
            TeacherEvent.JOB_START_TIME -> {//开始时间
                val dateStr = event.`object` as String
                dataBean.startDate = dateStr
                findViewById<TextView>(R.id.starting_time_tv).text = dateStr
            }
            TeacherEvent.JOB_END_TIME -> {//结束时间
                val dateStr = event.`object` as String
                dataBean.endDate = dateStr
                findViewById<TextView>(R.id.end_time_tv).text = dateStr
            }
            // Changes only the label; a null summary clears it, which checkData then rejects as a
            // missing index.
            TeacherEvent.TASK_TARGET -> {//考核指标结果返回
                val summary = event.`object`
                if (summary != null) {
                    val str = summary.toString()
                    findViewById<TextView>(R.id.index_tv).text = str
                } else {
                    findViewById<TextView>(R.id.index_tv).text = ""
                }
            }
            // Each chosen target's id is moved into targetId and id is blanked before the list
            // replaces planTargetlList. A null list leaves an empty ArrayList; an empty list ends
            // up as that list, so both cases clear the targets.
            TeacherEvent.TASK_TARGET_LIST -> {//考核指标选择返回
                val indexList = event.`object` as ArrayList<MotionTargetBean>?
                if (indexList != null && indexList.isNotEmpty()) {
                    for (bean in indexList) {
                        bean.targetId = bean.id
                        bean.id = ""
                    }
                }else{
                    //这里需要赋值空数组，否则dataBean的list会使名字脏数据
                    dataBean.planTargetlList = ArrayList()
                }
                indexList?.let {
                    dataBean.planTargetlList = indexList
                }
            }
        }
    }

    companion object {
        private const val TAG = "EditJobActivity"
        /**
         * isDetails defaults to false, so callers omitting it get the editable form; the bean may
         * be null.
         */
        fun start(context: Context, physicalEducationBean: PhysicalEducationBean?, isDetails: Boolean=false) {
            val intent = Intent(context, EditJobActivity::class.java)
            intent.putExtra("physicalEducationBean", physicalEducationBean)
            intent.putExtra("isDetails", isDetails)
            context.startActivity(intent)
        }
    }
}
