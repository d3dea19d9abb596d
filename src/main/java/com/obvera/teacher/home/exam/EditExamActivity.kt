/*
 * Edits an existing physical exam record, or shows it read-only in details mode. The passed
 * PhysicalExamBean is copied into an ExamVo, dataBean, which is the body sent to
 * modifyPhysicalExam. The same values also fill the form views. Selection screens send their
 * results back as TeacherEvents, and refreshData applies each one to dataBean, to the views, and
 * often to physicalExamBean too. Both save buttons validate the form in checkData, then send
 * dataBean. The modify-result observer then either closes the screen or loads motion targets and
 * opens grade entry.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.job.ExamTypeActivity
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.task.TargetActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.ExamVo
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.PhysicalExamBean
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.StandardBean
import com.obvera.teacher.network.bean.StudentVo
import com.obvera.teacher.network.bean.TestTypeBean
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe

class EditExamActivity : BaseActivity() {
    /**
     * Created on first access with a factory bound to this activity; every request and LiveData
     * result on this screen goes through this one instance.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }
    /**
     * The record handed in by start; null if none was passed, in which case initData fills
     * nothing. Edits are mirrored into it because save-and-input passes it on to
     * InputStudentGradeActivity.
     */
    private var physicalExamBean: PhysicalExamBean? = null
    private var isDetails: Boolean = false
    /**
     * Set by whichever save button was pressed, just before saveData; read later by the
     * modifyPhysicalExamResult observer to choose between finishing and continuing to grade input.
     */
    private var isSaveAndExam: Boolean = false
    /**
     * Assigned only in initData; a listener or event that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataBean: ExamVo
    /**
     * Passed to MatchPeopleActivity as the current selection. After SELECT_MATCH_STUDENTS,
     * dataBean.studentList refers to this same list object, so later clear/addAll calls on it also
     * change the request body. Students loaded from the server go into dataBean.studentList, not
     * into this list.
     */
    private var matchStudentList = arrayListOf<StudentVo>()

    companion object {
        // The bean is read back with getSerializableExtra in init, so it travels as a Serializable
        // extra; isDetails defaults to editing.
        fun start(context: Context, physicalExamBean: PhysicalExamBean?, isDetails: Boolean = false) {
            var intent = Intent(context, EditExamActivity::class.java)
            intent.putExtra("physicalExamBean", physicalExamBean)
            intent.putExtra("isDetails", isDetails)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_edit_exam
    }

    override fun init() {
        // The cast is to a nullable type, so a missing extra gives null instead of throwing.
        physicalExamBean = intent.getSerializableExtra("physicalExamBean") as PhysicalExamBean?
        isDetails = intent.getBooleanExtra("isDetails", false)
        // Logs the whole incoming bean as JSON.
        LogUtils.e("veb", "physicalExamBean:${Gson().toJson(physicalExamBean)}")
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        // Details mode disables every selectable row and the two text fields, hides their arrows
        // and the save bar, so no selection screen can be opened and nothing can be saved.
        if (isDetails) {
            titleTv.text = getString(R.string.details)
            findViewById<LinearLayout>(R.id.physical_fitness_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.index_layout).isEnabled = false
            findViewById<EditText>(R.id.exam_name_et).isEnabled = false
            findViewById<EditText>(R.id.exam_duration_et).isEnabled = false
            findViewById<LinearLayout>(R.id.class_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.exam_type_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.round_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.standard_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.motion_cate_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.match_student_layout).isEnabled = false
            findViewById<ImageView>(R.id.physical_fitness_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.index_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.exam_name_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.class_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.exam_type_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.round_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.stardard_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.match_student_arrow).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.save_layout).visibility = View.INVISIBLE
            // Blanks the hint so an exam with no type shows an empty field instead of a prompt.
            findViewById<TextView>(R.id.exam_type_tv).hint = ""
        } else {
            titleTv.text = getString(R.string.edit)
        }
        // The round row is hidden in both modes, so its click listener is unreachable here and the
        // round keeps the value set in initData, or 1 after a motion change.
        findViewById<LinearLayout>(R.id.round_layout).visibility = View.GONE
    }

    override fun initData() {
        // schoolId comes from the stored current_depId or is empty; the standard row refuses to
        // open while it is empty.
        dataBean = ExamVo()
        dataBean.schoolId = SpUtils.getStringNotSp("current_depId") ?: ""
        physicalExamBean?.let {
            dataBean.id = it.id ?: ""
            dataBean.motionId = it.motionId ?: ""
            dataBean.motionName = it.motionName ?: ""
            dataBean.name = it.name ?: ""
            dataBean.duration = it.duration ?: ""
            // An empty round becomes 1; non-numeric text would make toInt throw
            // NumberFormatException.
            dataBean.round = if (TextUtils.isEmpty(it.round)) 1 else it.round.toInt()
            // When standardId is empty, dataBean keeps whatever ExamVo sets by default.
            if (!TextUtils.isEmpty(it.standardId)) {
                dataBean.standardId = it.standardId.toInt()
            }
            dataBean.standardName = if (TextUtils.isEmpty(it.standardName)) "" else it.standardName
            dataBean.planTargetlList = it.planTargetlList
            dataBean.motionCategory = it.motionCategory
            dataBean.type = it.type
            // Exam and training categories replace the class list with one entry built from the
            // bean's class and grade. A match ("3") leaves classes unchanged.
            if (!TextUtils.equals("3", it.motionCategory)) {
                var classesItem = dataBean.Classes(it.classId, it.className, it.gradeId, it.gradeName)
                dataBean.classes.clear()
                dataBean.classes.add(classesItem)
            }

            findViewById<TextView>(R.id.physical_fitness_tv).text = it.motionName ?: ""
            // Shows each target as name+data+unit, with null parts as empty and entries joined by
            // commas. For example, targets (Run, 50, m) and (Jump, 2, m) give "Run50m,Jump2m".
            // With no targets the text is left as in the layout.
            if (it.planTargetlList.isNotEmpty()) {
                val builder = StringBuilder()
                for (bean in it.planTargetlList) {
                    if (builder.isEmpty()) {
                        builder.append((bean.name ?: "") + (bean.data ?: "") + (bean.unit ?: ""))
                    } else {
                        builder.append(
                            StringBuilder().append(',').append((bean.name ?: "") + (bean.data ?: "") + (bean.unit ?: "")).toString()
                        )
                    }
                }
                findViewById<TextView>(R.id.index_tv).text = builder.toString()
            }
            findViewById<EditText>(R.id.exam_name_et).setText(it.name ?: "")
            findViewById<EditText>(R.id.exam_duration_et).setText(it.duration ?: "")
            findViewById<TextView>(R.id.round_tv).text = it.round ?: ""
            findViewById<TextView>(R.id.standard_tv).text = it.standardName ?: ""

            // First shows the raw type value. If a type exists, a progress dialog opens and the
            // examType list is fetched; the getTestTypeList observer then swaps in the matching
            // label and closes the dialog.
            findViewById<TextView>(R.id.exam_type_tv).text = it.type ?: ""
            it.type?.let { _ ->
                RequestDialog.show(this)
                homeViewModel.getTestTypeList("examType")
            }

            findViewById<TextView>(R.id.year_tv).text = it.yearStr ?: ""
            findViewById<TextView>(R.id.semester_tv).text = it.semester ?: ""

            // "1" shows the class and exam-type rows, and "2" shows only the class row. Any other
            // value, null included, is treated as a match: it shows the student row with countNum
            // and loads the match students for this exam id.
            if (TextUtils.equals("1", it.motionCategory)) {
                findViewById<TextView>(R.id.motion_cate_tv).text = "考试"
                findViewById<LinearLayout>(R.id.class_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.exam_type_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.match_student_layout).visibility = View.GONE
                findViewById<TextView>(R.id.class_tv).text = (it.gradeName ?: "") + (it.className ?: "")
            } else if (TextUtils.equals("2", it.motionCategory)) {
                findViewById<TextView>(R.id.motion_cate_tv).text = "训练"
                findViewById<LinearLayout>(R.id.class_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.exam_type_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.match_student_layout).visibility = View.GONE
                findViewById<TextView>(R.id.class_tv).text = (it.gradeName ?: "") + (it.className ?: "")
            } else {
                findViewById<TextView>(R.id.motion_cate_tv).text = "比赛"
                findViewById<LinearLayout>(R.id.class_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.exam_type_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.match_student_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.match_student_tv).text = it.countNum
                homeViewModel.getMyMatchStudents(it.id)
            }
        }
    }

    override fun initListener() {
        // Each row opens a selection screen; the choice comes back as a TeacherEvent handled in
        // refreshData, not as an activity result.
        findViewById<LinearLayout>(R.id.physical_fitness_layout).setOnClickListener {
            PhysicalFitnessActivity.start(this, dataBean.motionId ?: "", 2);
        }
        findViewById<LinearLayout>(R.id.index_layout).setOnClickListener {
            TargetActivity.start(this, dataBean.motionId)
        }
        // Only the first selected class id is passed as the preselection, even when several
        // classes are set.
        findViewById<LinearLayout>(R.id.class_layout).setOnClickListener {
            SelectClassActivity.start(this, dataBean.classes.firstOrNull()?.classId ?: "", 2)
        }
        findViewById<LinearLayout>(R.id.exam_type_layout).setOnClickListener {
            ExamTypeActivity.start(this, dataBean.type)
        }
        findViewById<LinearLayout>(R.id.round_layout).setOnClickListener {
            if (!TextUtils.isEmpty(dataBean.motionId)) {
                // motionId must be numeric here, or toInt throws.
                SelectIndexActivity.start(this, dataBean.motionId.toInt(), dataBean.round.toString())
            } else {
                Kit.showErrorToast("请选择运动项目")
            }
        }
        findViewById<LinearLayout>(R.id.standard_layout).setOnClickListener {
            if (!TextUtils.isEmpty(dataBean.schoolId)) {
                // The current standard is passed by name, matching how standard_tv and the
                // checkData test use standardName.
                SelectStandardActivity.start(this, dataBean.schoolId, dataBean.standardName)
            } else {
                Kit.showErrorToast("未获取到学校信息")
            }
        }
        findViewById<LinearLayout>(R.id.match_student_layout).setOnClickListener {
            if (!TextUtils.isEmpty(dataBean.id)) {
                MatchPeopleActivity.start(this, dataBean.id, matchStudentList)
            } else {
                Kit.showErrorToast("未获取到学校信息")
            }
        }
        // Both buttons share the same validation and request; only the flag differs, and it
        // decides what happens once the server confirms.
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            isSaveAndExam = false
            saveData()
        }
        findViewById<Button>(R.id.btn_input_data).setOnClickListener {
            isSaveAndExam = true
            saveData()
        }
    }

    /**
     * Nothing is sent when validation fails; checkData has already shown a toast.
     */
    private fun saveData() {
        if (checkData()) {
            homeViewModel.modifyPhysicalExam(dataBean)
        }
    }

    /**
     * Reads the visible texts and copies the name and duration into both dataBean and
     * physicalExamBean before any check, so typed values are kept even when validation fails. The
     * checks run in order and stop at the first failure with a toast: item, name, duration, round
     * > 0, standard name, then category-specific rules.
     */
    private fun checkData(): Boolean {
        var physicalFitness = findViewById<TextView>(R.id.physical_fitness_tv).text.toString().trim()
        var index = findViewById<TextView>(R.id.index_tv).text.toString().trim()
        var examName = findViewById<EditText>(R.id.exam_name_et).text.toString().trim()
        dataBean.name = examName
        physicalExamBean?.name = examName
        var examDuration = findViewById<EditText>(R.id.exam_duration_et).text.toString().trim()
        dataBean.duration = examDuration
        physicalExamBean?.duration = examDuration
        var classes = findViewById<TextView>(R.id.class_tv).text.toString().trim()
        var examType = findViewById<TextView>(R.id.exam_type_tv).text.toString().trim()

        if (TextUtils.isEmpty(physicalFitness)) {
            Kit.showErrorToast(getString(R.string.please_select_an_item))
            return false
        } else if (TextUtils.isEmpty(examName)) {
            Kit.showErrorToast(getString(R.string.please_enter_the_name_of_the_exam))
            return false
        } else if (TextUtils.isEmpty(examDuration)) {
            Kit.showErrorToast(getString(R.string.please_enter_the_test_duration))
            return false
        } else if (dataBean.round <= 0) {
            Kit.showErrorToast(getString(R.string.please_select_an_round))
            return false
        } else if (TextUtils.isEmpty(dataBean.standardName)) {
            Kit.showErrorToast(getString(R.string.please_select_an_stardard))
            return false
        }
        // motion category: "1" exam, "2" training, "3" match
        when (dataBean.motionCategory) {
            "1" -> {
                if (TextUtils.isEmpty(classes)) {
                    Kit.showErrorToast(getString(R.string.please_select_a_class))
                    return false
                } else if (TextUtils.isEmpty(examType)) {
                    Kit.showErrorToast(getString(R.string.please_select_a_exam_type))
                    return false
                }
            }
            "2" -> {
                if (TextUtils.isEmpty(classes)) {
                    Kit.showErrorToast(getString(R.string.please_select_a_class))
                    return false
                }
            }
            "3" -> {
                // A match needs at least one student in dataBean.studentList, filled either by the
                // server load or by SELECT_MATCH_STUDENTS.
                if (dataBean.studentList.size <= 0) {
                    Kit.showErrorToast(getString(R.string.please_select_a_match_student))
                    return false
                }
            }
        }
        return true
    }

    override fun initSubscribe() {
        // Only a non-empty list replaces the students and updates the count. An empty or null
        // result leaves the countNum text shown by initData.
        homeViewModel.getMyMatchStudentsResult.observe(this as LifecycleOwner, Observer {
            it?.let { it1 ->
                if (it1.success != null) {
                    var bean = it1.success
                    if (bean != null && bean.isNotEmpty()) {
                        dataBean.studentList.clear()
                        dataBean.studentList.addAll(bean)
                        findViewById<TextView>(R.id.match_student_tv).text = bean.size.toString()
                    }
                }
            }
        })
        // On success with isSaveAndExam set, the motion targets are fetched and the screen stays
        // open. Otherwise the screen shows the server message, tells the exam list to refresh and
        // closes.
        homeViewModel.modifyPhysicalExamResult.observe(this as LifecycleOwner, Observer {
            it?.let {
                if (it.success != null) {
                    var successMsg = it.success
                    successMsg?.let { _ ->
                        if (isSaveAndExam) {
                            homeViewModel.getMotionTargetList(dataBean.motionId ?: "")
                        } else {
                            Kit.showSuccessToast(successMsg)
                            BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_EXAM_LIST, null))
                            finish()
                        }
                    }
                }
            }
        })
        // After save-and-input succeeds, the exam list is told to refresh. Each target's id is
        // copied into targetId, then grade input opens with the updated physicalExamBean, the
        // targets, "1" and the exam id. If physicalExamBean or its id is null, nothing opens. This
        // screen is not finished here.
        homeViewModel.getMotionTargetListResult.observe(this as LifecycleOwner, Observer {
            it?.let {
                if (it.success != null) {
                    var beans = it.success
                    beans?.let { _ ->
                        BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_EXAM_LIST, null))
                        physicalExamBean?.id?.let { it1 ->
                            val targetList = beans ?: arrayListOf()
                            for (item in targetList) {
                                item.targetId = item.id
                            }
                            InputStudentGradeActivity.start(this, physicalExamBean, beans, "1", it1)
                        }
                    }
                }
            }
        })
        // The dialog opened in initData is dismissed on either error or success. The first type
        // whose value equals the exam's type supplies the label, and return@Observer ends the
        // loop. If none matches, the raw value stays.
        homeViewModel.getTestTypeListResult.observe(this as LifecycleOwner, Observer {
            it?.let {
                if (it.error != null) {
                    RequestDialog.dismiss()
                }
                if (it.success != null) {
                    RequestDialog.dismiss()
                    var data = it.success
                    data?.let { _ ->
                        if (data.isNotEmpty()) {
                            data.forEach { bean ->
                                if (bean.value == physicalExamBean?.type) {
                                    findViewById<TextView>(R.id.exam_type_tv).text = bean.label
                                    return@Observer
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Handles results posted by the selection screens. Each case casts event.object to the type it
     * expects, so a different payload for that event type throws ClassCastException.
     */
    @Subscribe
    fun refreshData(event: TeacherEvent) {
        when (event.type) {
            // motion item selected
            TeacherEvent.SELECT_PHYSICAL_FITNESS -> {
                var physicalFitnessBean = event.`object` as PhysicalFitnessBean
                dataBean.motionId = physicalFitnessBean.id
                dataBean.motionName = physicalFitnessBean.name
                physicalExamBean?.motionId = physicalFitnessBean.id
                physicalExamBean?.motionName = physicalFitnessBean.name
                findViewById<TextView>(R.id.physical_fitness_tv).text = physicalFitnessBean.name ?: ""

                // Picking a new motion resets the round to 1, because the previous round belonged
                // to the old motion.
                dataBean.round = 1
                findViewById<TextView>(R.id.round_tv).text = dataBean.round.toString()
            }
            // classes selected
            TeacherEvent.SELECT_CLASS -> {
                // All chosen classes go into dataBean.classes, but physicalExamBean is overwritten
                // on each pass and ends up holding only the last class. Names are joined as
                // grade+class with commas, so (Grade1, A) and (Grade1, B) show "Grade1A,Grade1B".
                // An empty list clears the classes and the text, which checkData then rejects for
                // categories "1" and "2".
                var classList = event.`object` as ArrayList<MyClassBean>
                var classIdBuilder = StringBuilder()
                var classNameBuilder = StringBuilder()
                dataBean.classes.clear()
                if (classList != null && classList.isNotEmpty()) {
                    classList.forEach {
                        var classesItem = dataBean.Classes(it.classId, it.className, it.gradeId, it.gradeName)
                        dataBean.classes.add(classesItem)

                        physicalExamBean?.classId = it.classId
                        physicalExamBean?.className = it.className
                        physicalExamBean?.gradeId = it.gradeId
                        physicalExamBean?.gradeName = it.gradeName
                        if (classIdBuilder.isEmpty()) {
                            classIdBuilder.append(it.classId)
                        } else {
                            classIdBuilder.append(StringBuilder().append(",").append(it.classId).toString())
                        }
                        if (classNameBuilder.isEmpty()) {
                            classNameBuilder.append(it.gradeName + it.className)
                        } else {
                            classNameBuilder.append(",${it.gradeName}${it.className}")
                        }
                    }
                }
                findViewById<TextView>(R.id.class_tv).text = classNameBuilder.toString()
            }
            // index text selected
            TeacherEvent.TASK_TARGET -> {
                // Only updates the displayed index text; the target data itself arrives through
                // TASK_TARGET_LIST.
                findViewById<TextView>(R.id.index_tv).text = event.`object`?.toString() ?: ""
            }
            // round selected
            TeacherEvent.SELECT_EXAM_ROUND -> {
                var selectTypeBean = event.`object` as TestTypeBean
                // The round value must be numeric, or toInt throws.
                dataBean.round = selectTypeBean.value.toInt()
                findViewById<TextView>(R.id.round_tv).text = dataBean.round.toString()
            }
            // standard selected
            TeacherEvent.SELECT_EXAM_STANDARD -> {
                var bean = event.`object` as StandardBean
                dataBean.standardId = bean.id
                dataBean.standardName = bean.name
                findViewById<TextView>(R.id.standard_tv).text = dataBean.standardName
            }
            // match students selected
            TeacherEvent.SELECT_MATCH_STUDENTS -> {
                // Copies into matchStudentList instead of keeping the event's list, and
                // dataBean.studentList then shares matchStudentList.
                var selectMatchStudentList = event.`object` as ArrayList<StudentVo>
                matchStudentList.clear()
                matchStudentList.addAll(selectMatchStudentList)
                dataBean.studentList = matchStudentList
                findViewById<TextView>(R.id.match_student_tv).text = "${matchStudentList.size ?: 0}"
            }
            // index target list selected
            TeacherEvent.TASK_TARGET_LIST -> {
                // A null payload replaces planTargetlList with an empty list. Otherwise each
                // target's id moves into targetId and id is blanked, changing the objects carried
                // by the event.
                var targetList = arrayListOf<MotionTargetBean>()
                event.`object`?.let {
                    targetList = it as ArrayList<MotionTargetBean>
                    if (targetList != null && !targetList.isEmpty()) {
                        targetList.forEach { it ->
                            it.targetId = it.id
                            it.id = ""
                        }
                    }
                }
                dataBean.planTargetlList = targetList
            }
            // exam type selected
            TeacherEvent.SELECT_EXAM_TYPE -> {
                // Stores the value code for the request and mirrors it into physicalExamBean; the
                // text view shows the human label.
                var selectTypeBean = event.`object` as TestTypeBean
                dataBean.type = selectTypeBean.value
                physicalExamBean?.type = selectTypeBean.value
                findViewById<TextView>(R.id.exam_type_tv).text = selectTypeBean.label ?: ""
            }
        }
    }

    /**
     * Closes this screen when any sender posts FINISH_ACTIVITY; other CommonEvent types are
     * ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
            else -> {

            }
        }
    }
}
