/*
 * Gathers the fields of a physical exam, a training session or a match through a list of rows,
 * where each row opens a picker screen, and submits them through HomeViewModel.modifyPhysicalExam.
 * initData builds the default training rows and an ExamVo seeded with the school id, category "2",
 * duration "1" and round 1. The radio group's listener swaps the row set with switchType and then
 * refills the row values with setValue. Picker results arrive as TeacherEvent posts to
 * refreshData, which writes them into dataBean and the class strings and then calls setValue. The
 * confirm button runs isDone over the rows, removes fields that do not belong to the chosen
 * category and submits; initSubscribe closes the screen on success.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.job.ExamTypeActivity
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.NewJobAdapter
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.TrainingTimeActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.ExamVo
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.NewJobBean
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.StandardBean
import com.obvera.teacher.network.bean.StudentVo
import com.obvera.teacher.network.bean.TestTypeBean
import org.greenrobot.eventbus.Subscribe

class AddExamActivity : BaseActivity() {

    /**
     * Created on first access with a factory that receives this activity; the confirm handler and
     * initSubscribe share this one instance.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(
            HomeViewModel::class.java
        )
    }
    /**
     * Row models shown by the adapter. switchType clears and refills this same list, so its title
     * order decides which picker each clicked position must open.
     */
    private lateinit var dataList: ArrayList<NewJobBean>
    private lateinit var adapter: NewJobAdapter
    private lateinit var confirmBtn: Button
    private lateinit var rgNewJob: RadioGroup
    /**
     * Form state sent on confirm. It outlives mode switches, so values picked in one mode appear
     * again when setValue runs after a switch.
     */
    private lateinit var dataBean: ExamVo
    private var checkPosition = -1
    /**
     * Mirrors dataBean.motionCategory as an Int (1 exam, 2 training, 3 match), and the row click
     * listener branches on it.
     */
    private var motionCategory = 2 // 默认为体能训练
    /**
     * Students chosen for a match. Its size is shown as the joiner row value, and an empty list
     * shows a blank value, so isDone rejects it.
     */
    private var matchStudentList = ArrayList<StudentVo>()
    /**
     * Comma-joined grade and class labels and class ids from the last SELECT_CLASS event; the ids
     * are passed to SelectClassActivity when the class row is opened.
     */
    private var classNameSb: String = ""
    private var classIdsSb: String = ""

    companion object {
        private const val TAG = "AddExamActivity"

        fun start(context: Context) {
            val intent = Intent(context, AddExamActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun init() {
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_new_job
    }

    /**
     * The lateinit fields confirmBtn and rgNewJob must be assigned here before initListener
     * touches them, or that access throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.common_bg
            )
        )
        titleTv.text = getString(R.string.add)
        findViewById<RecyclerView>(R.id.new_job_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = NewJobAdapter()
        findViewById<RecyclerView>(R.id.new_job_list).adapter = adapter

        // The header holds the mode radio group and the footer holds the confirm button; both are
        // inflated without a parent and attached to the adapter.
        val headView = layoutInflater.inflate(R.layout.new_job_head_layout, null)
        val footView = layoutInflater.inflate(R.layout.new_job_footer_layout, null)
        confirmBtn = footView.findViewById(R.id.btn_confirm)
        rgNewJob = headView.findViewById(R.id.rg_new_job_value)
        adapter.addHeaderView(headView)
        adapter.addFooterView(footView)
    }

    override fun initData() {
        dataList = arrayListOf()
        // Starts in the training layout (class, name, project, duration, standard), which matches
        // motionCategory's default of 2 and the five rows switchType builds for mode 2.
        dataList.add(NewJobBean(getString(R.string.class_str), "", ""))
        dataList.add(NewJobBean(getString(R.string.e_name), "", ""))
        dataList.add(NewJobBean(getString(R.string.physical_fitness), "", ""))
        dataList.add(NewJobBean(getString(R.string.exam_duration2), "", ""))
        dataList.add(NewJobBean(getString(R.string.e_standard), "", ""))
        adapter.setList(dataList)

        dataBean = ExamVo()
        // Falls back to an empty string when no department id is stored; the standard row then
        // shows an error toast instead of opening SelectStandardActivity.
        dataBean.schoolId = SpUtils.getStringNotSp("current_depId") ?: ""
        dataBean.motionCategory = "2" //1:考试、2:日常训练
        // Duration and round are preset, but the duration row value stays blank until setValue
        // runs, so a confirm right after opening still asks for a duration.
        dataBean.duration = "1"
        dataBean.round = 1
    }

    override fun initListener() {
        // The meaning of a position depends on the current row set, so each branch maps it to the
        // picker for that mode's row. Example: position 2 opens ExamTypeActivity in exam mode
        // (class, name, type…), PhysicalFitnessActivity in training mode, and TrainingTimeActivity
        // in match mode, where the class row is absent.
        adapter.setOnItemClickListener { quickAdapter, view, position ->
            checkPosition = position
            val item = adapter.getItem(position)
            when (position) {
                0 -> {
                    if (motionCategory == 2 || motionCategory == 1) {
                        SelectClassActivity.start(this, classIdsSb,1)
                    } else {
                        JobNameActivity.start(this, dataBean.name,2) //训练名/考试名
                    }
                }
                1 -> {
                    if (motionCategory == 2 || motionCategory == 1) {
                        JobNameActivity.start(this, dataBean.name,2)
                    } else {
                        PhysicalFitnessActivity.start(this, dataBean.motionId,2) //训练项目/考试项目
                    }
                }
                2 -> {
                    if (motionCategory == 1) {
                        ExamTypeActivity.start(this, dataBean.type)
                    } else if (motionCategory == 2) {
                        PhysicalFitnessActivity.start(this, dataBean.motionId,2)
                    } else {
                        TrainingTimeActivity.start(this, dataBean.duration,2)
                    }
                }
                3 -> {
                    if (motionCategory == 2) {
                        TrainingTimeActivity.start(this, dataBean.duration,2)
                    } else if (motionCategory == 1) {
                        PhysicalFitnessActivity.start(this, dataBean.motionId,2)
                    } else {
                        // Picking a standard needs the school id taken in initData; a blank id
                        // gives a toast instead.
                        if (!TextUtils.isEmpty(dataBean.schoolId)) {
                            SelectStandardActivity.start(
                                this,
                                dataBean.schoolId,
                                dataBean.standardName
                            )
                        } else {
                            Kit.showErrorToast("未获取到学校信息")
                        }
                    }
                }
                4 -> {
                    if (motionCategory == 2) {
                        if (!TextUtils.isEmpty(dataBean.schoolId)) {
                            SelectStandardActivity.start(
                                this,
                                dataBean.schoolId,
                                dataBean.standardName
                            )
                        } else {
                            Kit.showErrorToast("未获取到学校信息")
                        }
                    } else if (motionCategory == 3) {
                        // Passes the current match list to the student picker.
                        MatchPeopleActivity.start(this,"", matchStudentList)
                    } else {
                        TrainingTimeActivity.start(this, dataBean.duration,2)
                    }
                }
                // Position 5 exists only in exam mode, the one mode with six rows.
                5 -> {
                    if (motionCategory == 2) {

                    } else if (motionCategory == 1) {
                        if (!TextUtils.isEmpty(dataBean.schoolId)) {
                            SelectStandardActivity.start(
                                this,
                                dataBean.schoolId,
                                dataBean.standardName
                            )
                        } else {
                            Kit.showErrorToast("未获取到学校信息")
                        }
                    }
                }
            }
        }

        confirmBtn.setOnClickListener {
            // Nothing is sent unless every visible row has a non-empty value.
            if (isDone()) {
                // Removes state collected in other modes before submitting. Exams and training
                // send no student list; matches send no type, type name or classes, and also reset
                // the class strings so the class row is blank after switching back.
                when (dataBean.motionCategory) {
                    "1" -> {
                        dataBean.studentList.clear()
                    }
                    "2" -> {
                        dataBean.studentList.clear()
                    }
                    "3" -> {
                        dataBean.type = ""
                        dataBean.typeName = ""
                        dataBean.classes.clear()
                        classNameSb = ""
                        classIdsSb = ""
                    }
                }
                // The outcome comes back through modifyPhysicalExamResult, which initSubscribe
                // observes.
                homeViewModel.modifyPhysicalExam(dataBean)
            }
        }

        //新建运动的类型切换
        rgNewJob.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_train) {
                // Each branch sets the Int and string categories together, rebuilds the rows for
                // that mode, then refills their values from dataBean, so earlier choices carry
                // over.
                motionCategory = 2
                switchType(motionCategory)
                dataBean.motionCategory = "2"
                setValue()
            } else if (checkedId == R.id.rb_exam) {
                motionCategory = 1
                switchType(motionCategory)
                dataBean.motionCategory = "1"
                setValue()
            } else if (checkedId == R.id.rb_match) {
                motionCategory = 3
                switchType(motionCategory)
                dataBean.motionCategory = "3"
                setValue()
            }
        }
    }

    /**
     * Replaces the rows in place: mode 1 gets six rows including exam type, mode 2 gets five, and
     * mode 3 gets five with a joiner row and no class row. Any other value leaves the list empty.
     * New rows start blank, so callers follow this with setValue.
     */
    private fun switchType(nowType: Int) {
        dataList.clear()
        when (nowType) {
            1 -> {
                dataList.add(NewJobBean(getString(R.string.class_str), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_name), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_type), "", ""))
                dataList.add(NewJobBean(getString(R.string.physical_fitness), "", ""))
                dataList.add(NewJobBean(getString(R.string.exam_duration2), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_standard), "", ""))
            }
            2 -> {
                dataList.add(NewJobBean(getString(R.string.class_str), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_name), "", ""))
                dataList.add(NewJobBean(getString(R.string.physical_fitness), "", ""))
                dataList.add(NewJobBean(getString(R.string.exam_duration2), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_standard), "", ""))
            }
            3 -> {
                dataList.add(NewJobBean(getString(R.string.e_name), "", ""))
                dataList.add(NewJobBean(getString(R.string.physical_fitness), "", ""))
                dataList.add(NewJobBean(getString(R.string.exam_duration2), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_standard), "", ""))
                dataList.add(NewJobBean(getString(R.string.e_joiner), "", ""))
            }
        }
        adapter.setList(dataList)
    }

    /**
     * Stops at the first row with an empty value, in row order, and toasts the prompt mapped to
     * its title; a title with no mapping toasts an empty string. Only rows currently in the
     * adapter are checked, so fields of other modes are not required.
     */
    private fun isDone(): Boolean {
        adapter.data.forEach {
            if (TextUtils.isEmpty(it.value)) {
                val errInfo = when (it.title) {
                    getString(R.string.class_str) -> getString(R.string.please_select_a_class)
                    getString(R.string.e_name) -> getString(R.string.please_input_name)
                    getString(R.string.e_type) -> getString(R.string.please_select_a_exam_type)
                    getString(R.string.physical_fitness) -> getString(R.string.please_select_sport_project)
                    getString(R.string.exam_duration2) -> getString(R.string.please_enter_the_test_duration2)
                    getString(R.string.e_index) -> getString(R.string.please_select_an_round)
                    getString(R.string.e_standard) -> getString(R.string.please_select_an_stardard)
                    getString(R.string.e_joiner) -> getString(R.string.please_select_a_match_student)
                    else -> ""
                }
                Kit.showErrorToast(errInfo)
                return false
            }
        }
        return true
    }

    override fun initSubscribe() {
        homeViewModel.modifyPhysicalExamResult.observe(this) {
            if (it == null) return@observe
            // Errors are shown and the screen stays open. Only success closes it.
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            it.success?.let { succeed ->
                Kit.showSuccessToast(succeed)
                // Posts REFRESH_EXAM_LIST before finishing so that subscribers to that event can
                // reload.
                BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_EXAM_LIST, null))
                finish()
            }
        }
    }

    /**
     * Fills each row by matching its title string rather than its position, so one method serves
     * every mode's row set, and titles without a branch are left unchanged. Round is written as
     * text, so round 1 becomes "1". notifyDataSetChanged redraws all rows because the values are
     * changed in place.
     */
    private fun setValue() {
        dataList.forEach {
            when (it.title) {
                getString(R.string.class_str) -> {
                    it.value = classNameSb
                }
                getString(R.string.e_name) -> {
                    it.value = dataBean.name
                }
                getString(R.string.e_type) -> {
                    it.value = dataBean.typeName
                }
                getString(R.string.physical_fitness) -> {
                    it.value = dataBean.motionName
                }
                getString(R.string.exam_duration2) -> {
                    it.value = dataBean.duration
                }
                getString(R.string.e_index) -> {
                    it.value = dataBean.round.toString()
                }
                getString(R.string.e_standard) -> {
                    it.value = dataBean.standardName
                }
                getString(R.string.e_joiner) -> {
                    it.value = if (matchStudentList.isEmpty()) "" else matchStudentList.size.toString()
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    //EventBus refresh data
    @Subscribe
    fun refreshData(event: TeacherEvent) {
        // Each branch casts event.object to the type it expects, so a payload of another type
        // throws ClassCastException.
        when (event.type) {
            TeacherEvent.SELECT_PHYSICAL_FITNESS -> {//选择运动项目
                val data = event.`object` as PhysicalFitnessBean
                dataBean.motionId = data.id
                dataBean.motionName = data.name
                // Picking a new sport project resets the round to 1.
                dataBean.round = 1
                setValue()
            }
            TeacherEvent.TRAINING_TIME -> {//选择训练时长
                val data = event.`object` as String
                dataBean.duration = data
                setValue()
            }
            TeacherEvent.SELECT_CLASS -> {//选择班级
                // Rebuilds dataBean.classes from scratch and joins ids and labels with commas.
                // Example: ids 12 and 15 give "12,15", and grade "G3" with class "C1" gives
                // "G3C1", with no separator between grade and class.
                val data: ArrayList<MyClassBean> = event.`object` as ArrayList<MyClassBean>
                val classesIdSb = StringBuilder()
                val classNameSb = StringBuilder()
                dataBean.classes.clear()
                data.forEach {
                    dataBean.classes.add(
                        dataBean.Classes(
                            it.classId,
                            it.className,
                            it.gradeId,
                            it.gradeName
                        )
                    )

                    if (classesIdSb.isEmpty()) {
                        classesIdSb.append(it.classId)
                    } else {
                        classesIdSb.append(","+it.classId)
                    }

                    val grade = it.gradeName + it.className
                    if (classNameSb.isEmpty()) {
                        classNameSb.append(grade)
                    } else {
                        classNameSb.append(","+grade)
                    }
                }
                // The local builders shadow the fields of the same name, so the this. qualifier is
                // needed to store the joined strings on the activity.
                this.classNameSb = classNameSb.toString()
                this.classIdsSb = classesIdSb.toString()
                setValue()
            }
            TeacherEvent.JOB_NAME -> {//任务名称
                val data = event.`object` as String
                dataBean.name = data
                setValue()
            }
            TeacherEvent.TASK_TARGET -> {
                setValue()
            }
            TeacherEvent.SELECT_EXAM_STANDARD -> {
                val data = event.`object` as StandardBean
                dataBean.standardId = data.id
                dataBean.standardName = data.name
                setValue()
            }
            TeacherEvent.SELECT_EXAM_TYPE -> {//选择考试类型
                val data = event.`object` as TestTypeBean
                dataBean.type = data.value
                dataBean.typeName = data.label
                setValue()
            }
            TeacherEvent.SELECT_EXAM_ROUND -> {//选择考试轮次 id
                val data = event.`object` as TestTypeBean
                // The value must parse as an Int, or toInt throws NumberFormatException.
                dataBean.round = data.value.toInt()
                setValue()
            }
            TeacherEvent.SELECT_MATCH_STUDENTS -> {
                val data = event.`object` as ArrayList<StudentVo>
                // The event's list is copied into the activity's own list instead of being kept.
                matchStudentList.clear()
                matchStudentList.addAll(data)
                dataBean.studentList = matchStudentList
                setValue()
            }
            TeacherEvent.TASK_TARGET_LIST -> {
                // A null payload stores an empty list. Otherwise each target's id moves into
                // targetId and id is blanked before the list is stored on dataBean. No row shows
                // targets, so setValue is not called here.
                var data = ArrayList<MotionTargetBean>()
                if (event.`object` != null) {
                    data = event.`object` as ArrayList<MotionTargetBean>
                    if (data.isNotEmpty()) {
                        data.forEach {
                            it.targetId = it.id
                            it.id = ""
                        }
                    }
                }
                dataBean.planTargetlList = data

            }
        }
    }
}
