/*
 * Lets a teacher type one score per motion target for an exam and submit them through
 * HomeViewModel. Intent extras fill the exam bean, the target list and the showStudent flag.
 * initData copies the bean fields into an ExamData and inflates one score row per target. When
 * students are shown, the roster from MineViewModel fills studentList and selects the first
 * student. Each successful submission marks that student done and moves to the next unfinished
 * one, closing the screen once none remain, while a TeacherEvent can switch the current student.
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
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.mine.viewmodel.MineViewModel
import com.obvera.teacher.network.bean.ExamData
import com.obvera.teacher.network.bean.MyStudentBean
import com.obvera.teacher.network.bean.PhysicalExamBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.greenrobot.eventbus.Subscribe

class ManualEntryActivity : BaseActivity(){


    companion object{
        private  const val TAG = "ManualEntryActivity"
        /**
         * The extra keys here must match the ones read in init; showStudent defaults to true,
         * which enables the roster flow.
         */
        fun start(context: Context, physicalExamBean: PhysicalExamBean?, motionTargetList: ArrayList<MotionTargetBean>, showStudent: Boolean = true){
            val intent  = Intent(context, ManualEntryActivity::class.java)
            intent.putExtra("physicalExamBean", physicalExamBean)
            intent.putExtra("motionTargetList", motionTargetList)
            intent.putExtra("showStudent", showStudent)
            context.startActivity(intent)
        }
    }


    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(MineViewModel::class.java)
    }
    private val  homeViewModel : HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    private var physicalExamBean: PhysicalExamBean? = null
    private val list = ArrayList<MotionTargetBean>()
    private val studentList = ArrayList<MyStudentBean>()
    private val dataEtArray = ArrayList<EditText>()
    private lateinit var examData:ExamData
    /**
     * Index into studentList of the student whose scores are being entered; only selectStudent
     * changes it, and only to an in-range index.
     */
    private var currentStudentIndex = 0
    private var showStudent = true

    override fun setLayoutViewId(): Int {
        return R.layout.activity_manual_entry
    }

    override fun init() {
        // A missing extra casts to null; list is only filled when the target list extra is
        // present, so it otherwise stays empty and no score rows appear.
        physicalExamBean = intent.getSerializableExtra("physicalExamBean") as PhysicalExamBean?
        val lists = intent.getSerializableExtra("motionTargetList") as ArrayList<MotionTargetBean>?
        showStudent = intent.getBooleanExtra("showStudent",true)
        if (lists != null){
           list.addAll(lists)
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        val scrollView  = findViewById<ScrollView>(R.id.entry_scroll)
        PublicUtils.scrollViewSlidingConflict(this,scrollView)

        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.enter_results)

        // Without student selection the roster is never requested, so studentList stays empty and
        // a successful submit closes the screen.
        if (!showStudent){
            findViewById<LinearLayout>(R.id.select_students_layout).visibility = View.GONE
            findViewById<CardView>(R.id.cv_student).visibility = View.GONE
            findViewById<Button>(R.id.btn_next_person).text = getString(R.string.submit)
        }
    }

    override fun initData() {
        examData = ExamData()
        physicalExamBean?.let { bean ->
            examData.duration = bean.duration ?: ""
            examData.examId = bean.id ?: ""
            examData.schoolId = bean.schoolId ?: ""
            // A non-blank studentId from the bean is kept as is; otherwise checkData takes the id
            // from the selected student.
            if (!bean.studentId.isNullOrBlank()) {
                examData.studentId = bean.studentId ?: ""
            }
            findViewById<TextView>(R.id.class_name_tv).text =
                "${bean.gradeName ?: ""}${bean.className ?: ""}"
            if (showStudent){
                mineViewModel.getClassStudentList(bean.schoolId, bean.classId)
            }
        }


        // Each row's EditText is appended to dataEtArray in list order, so index i in both lists
        // refers to the same target; checkData relies on this pairing.
        list.forEach {
            val view = layoutInflater.inflate(
                R.layout.student_score_layout, null
            )
            val scoreTitleTv: TextView = view.findViewById(R.id.score_title_tv)
            val unitTv: TextView = view.findViewById(R.id.unit_tv)
            val scoreEt: EditText = view.findViewById(R.id.score_et)
            scoreTitleTv.text = it.name ?: ""
            unitTv.text = it.unit ?: ""
            scoreEt.hint =
                String.format(getString(R.string.please_enter_des), it.name ?: "")
            dataEtArray.add(scoreEt)
            findViewById<LinearLayout>(R.id.score_layout).addView(view)
        }

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.select_students_layout).setOnClickListener {
            SelectStudentsActivity.start(this, studentList)
        }
        findViewById<Button>(R.id.btn_next_person).setOnClickListener {

            // checkData both validates the fields and fills examData, so it must run before
            // enterExamData.
            if (checkData()) {
               homeViewModel.enterExamData(examData)
            }
        }
    }

    private fun checkData(): Boolean {
        // Stops at the first empty field and names its target in the toast. With three targets and
        // the second left empty, the first target's data is already written, then the toast shows
        // and false is returned.
        dataEtArray.forEach {
            val data = it.text.toString().trim()
            if (TextUtils.isEmpty(data)) {
                val des =
                    String.format(getString(R.string.please_enter_des), list[dataEtArray.indexOf(it)].name ?: "")
                Kit.showErrorToast(des)
                return false
            }
            list[dataEtArray.indexOf(it)].data = data
        }

        // The targets are replaced rather than appended, so a submission for the next student does
        // not carry the previous rows.
        examData.motionTargetList.clear()
        examData.motionTargetList.addAll(list)
        // When the bean gives no student id, a roster entry must exist at currentStudentIndex;
        // with an empty roster this returns false without a toast.
        if (physicalExamBean?.studentId.isNullOrBlank()){
            val student = studentList.getOrNull(currentStudentIndex) ?: return false
            examData.studentId = student.id?:""
        }
        // The current time is passed in seconds and formatted as year-month-day
        // hour:minute:second.
        examData.completeDate = CalendarUtils.s2Date(System.currentTimeMillis() / 1000,
            "yyyy-MM-dd HH:mm:ss")
        return true
    }

    override fun initSubscribe() {
        mineViewModel.getClassStudentListResult.observe(this, Observer {
            it ?: return@Observer
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            // An error toast does not stop processing; a non-empty result is appended to
            // studentList and the first student is selected.
            val list = it.success
            if (list != null) {
                if (!list.isEmpty()) {
                    this.studentList.addAll(list)
                    selectStudent(0)
                }
            }
        })
         homeViewModel.enterExamDataResult.observe(this, Observer {
            it ?: return@Observer
             if (it.error != null){
                 Kit.showErrorToast(it.error)
             }
             val success = it.success
             if (success != null){
                 Kit.showSuccessToast(success)
                 // An empty roster means no per-student flow, so one success just closes the
                 // screen.
                 if (studentList.isNotEmpty()){
                     studentList[currentStudentIndex].isDone = true
                     checkNextStudent()
                 }else{
                     finish()
                 }
             }
         })
    }

    private fun checkNextStudent(){

        // find returns the first unfinished student or null, and indexOf(null) gives -1. For done
        // flags true, false, false the result is 1.
        val noDoneIndex = studentList.indexOf(studentList.find {
            !it.isDone
        })

        if (noDoneIndex<0){
            // Once every student is done, a list refresh and a finish event are posted before this
            // screen closes.
            BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_EXAM_LIST, null))
            BusUtils.post(CommonEvent(CommonEvent.FINISH_ACTIVITY, null))
            finish()
        }else{
            selectStudent(noDoneIndex)
        }
    }

    private fun selectStudent(index: Int) {
        // An out-of-range index is ignored, leaving the previous student and the entered values in
        // place.
        if (index < studentList.size) {
            currentStudentIndex = index
            val options = RequestOptions().circleCrop().placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
            // A blank headUrl loads the default drawable directly, and the same drawable serves as
            // placeholder and error image.
            Glide.with(this)
                .load(if (!TextUtils.isEmpty(studentList[index].headUrl)) studentList[index].headUrl else R.drawable.default_head)
                .apply(options)
                .into(findViewById<ImageView>(R.id.student_avatar))
            findViewById<TextView>(R.id.student_name_tv).text = studentList[index].name ?: ""

            // The score fields are cleared so that entry for the newly selected student starts
            // empty.
            dataEtArray.forEach {
                it.setText("")
            }
        }
    }


    /**
     * A SELECT_STUDENT event carries the chosen index as its object, and other event types are
     * ignored.
     */
    @Subscribe
    fun refreshData (event: TeacherEvent){
          if (event.type == TeacherEvent.SELECT_STUDENT){
              selectStudent(event.`object` as Int)
          }
    }
}
