/*
 * Shows the students of one physical exam in a three-column grid and lets the teacher enter a
 * student's results through a dialog. The launching screen passes the exam bean and its motion
 * targets as intent extras. init reads them, initData copies the exam fields into examData and
 * asks HomeViewModel for the student list, and the observer fills the adapter. A long press
 * selects a student, and showDialog builds one input row per motion target. Confirming sends a
 * StudentRecordBean through uploadExamRecord, and a successful upload closes the dialog and
 * reloads the list. examData is shared state: showDialog writes the selected studentId into it,
 * and handleUploadData reads it back.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.dialog.InputGradeDialog
import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonui.network.bean.StudentRecordBean
import com.obvera.commonui.network.bean.StudentRt
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.utils.TimeFormatUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.mine.viewmodel.MineViewModel
import com.obvera.teacher.network.bean.ExamData
import com.obvera.teacher.network.bean.PhysicalExamBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class InputStudentGradeActivity : BaseActivity() {

    companion object {
        /**
         * Launches the screen; type and id are non-null here because init asserts both extras with
         * !!.
         */
        fun start(
            context: Context,
            physicalExamBean: PhysicalExamBean?,
            motionTargetList: ArrayList<MotionTargetBean>?,
            type: String,
            id: String
        ) {
            val intent = Intent(context, InputStudentGradeActivity::class.java).apply {
                putExtra("type", type) //start 跳转时接口入参

                putExtra("id", id)  //start 跳转时接口入参
                putExtra("physicalExamBean", physicalExamBean)  //start 跳转时接口入参
                putExtra("motionTargetList", motionTargetList)  //start 跳转时接口入参
            }
            context.startActivity(intent)
        }
    }

    private val mineViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(this)
        )[MineViewModel::class.java]
    }
    private val homeViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(this)
        )[HomeViewModel::class.java]
    }


    override fun setLayoutViewId(): Int {
        return R.layout.activity_input_student_grade
    }

    private lateinit var examData: ExamData//考试信息
    private var physicalExamBean: PhysicalExamBean? = null

    //从外部获取的参数
    private var type: String  = ""
    private  var recordId : String  = ""

    override fun init() {
        // The !! makes init throw if the activity is started without these extras, so launch
        // through start.
        type = intent.getStringExtra("type")!!//start 跳转时接口入参
        recordId = intent.getStringExtra("id")!!//start 跳转时接口入参
        physicalExamBean = intent.getSerializableExtra("physicalExamBean") as PhysicalExamBean?//start 跳转时接口入参
        val list : ArrayList<MotionTargetBean>? = intent.getSerializableExtra("motionTargetList") as ArrayList<MotionTargetBean>?
        if (list != null){
            // Copies the targets into the activity's own list, which drives both the unit lookup
            // in the grid and the input rows of the dialog.
            this.list.addAll(list)
        }
    }

    override fun initView() {
        baseTitleView.visibility=View.VISIBLE
        titleTv.text = physicalExamBean?.motionName?:""

        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this,3)

        // Each cell shows the student's name, the measured value with its unit, an optional
        // heart-rate value and the score.
        adapter = object :BaseQuickAdapter<StudentRt,BaseViewHolder>(R.layout.adapter_input_student_grade_item){
            override fun convert(helper: BaseViewHolder, item: StudentRt) {

                helper.setText(R.id.tv_name,item.name)

                // Resets every cell to its defaults first, because view holders are recycled and
                // would otherwise keep another student's value, unit or heart-rate icon.
                helper.setGone(R.id.tv_hr,true)
                helper.setGone(R.id.iv_h,true)
                helper.setText(R.id.tv_value,"--")
                helper.setText(R.id.tv_unit,"")
                // Uses only the record whose index equals the student's current index; for
                // example, with item.index 2 and records indexed 1 and 2, the second record is
                // shown.
                val itemData = item.dataList?.firstOrNull {it.index==item.index }//获取第一个和index符合的
                itemData?.detail?.run {
                    // Two or more detail entries mean the second one is a heart rate: detail[0]
                    // goes to tv_value and detail[1] to tv_hr.
                    if (size>1){
                        helper.setVisible(R.id.tv_hr,true)
                        helper.setVisible(R.id.iv_h,true)
                        helper.setText(R.id.tv_value,get(0).data)
                        helper.setText(R.id.tv_hr,get(1).data)
                        list.forEach {
                            // The unit comes from the motion target whose targetId string, as an
                            // integer, equals detail[0].targetId; targets with an empty targetId
                            // are skipped, and any other targetId must be numeric.
                            if (!TextUtils.isEmpty(it.targetId) && get(0).targetId == it.targetId.toInt()){
                                helper.setText(R.id.tv_unit,it.unit)
                            }
                        }

                    }else{
                        //心率重置
                        helper.setGone(R.id.tv_hr,true)
                        helper.setGone(R.id.iv_h,true)

                        helper.setText(R.id.tv_value,get(0).data)
                        list.forEach {
                            if (!TextUtils.isEmpty(it.targetId) && get(0).targetId == it.targetId.toInt()){
                                helper.setText(R.id.tv_unit,it.unit)
                            }
                        }

                    }
                }

                helper.setText(R.id.tv_grade,"${item.scope}分")//分数

            }
        }.apply {
            // The position is stored before showDialog runs, because showDialog reads the selected
            // student from adapter.data at this index; returning true consumes the long press.
            setOnItemLongClickListener { adapter, view, position ->
                currentStudentIndex = position
                showDialog()

                true
            }

        }
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
    }

    // 定义一个lateinit修饰的变量adapter，类型为BaseQuickAdapter<StudentRt,BaseViewHolder>
    private lateinit var adapter: BaseQuickAdapter<StudentRt,BaseViewHolder>

    // 定义一个lateinit修饰的变量dialog，类型为InputGradeDialog
    private lateinit var dialog:InputGradeDialog

    // 定义一个数组，存放StudentRt类型的数据
    private val studentList = arrayListOf<StudentRt>()

    /**
     * Motion targets for this exam, taken from the intent extras.
     */
    private val list = arrayListOf<MotionTargetBean>()

    // 定义一个数组，存放EditText类型的数据
    private val dataEtArray = arrayListOf<EditText>()

    // 定义一个数组，存放View类型的数据
    private val views = arrayListOf<View>()

    // 当前长按的学生位置
    private var currentStudentIndex = 0

    /**
     * Without a physicalExamBean, examData keeps its defaults and no student list is requested.
     */
    override fun initData() {
        examData = ExamData()
        physicalExamBean?.run {
            examData.duration = duration?:""
            examData.examId = id?:""
            examData.schoolId = schoolId?:""
            if (!studentId.isNullOrBlank()){
                // A blank studentId leaves examData.studentId unchanged; showDialog overwrites it
                // later for the selected student.
                examData.studentId = studentId
            }

            findViewById<TextView>(R.id.tv_standard).text = standardName

            // 创建一个HashMap
            val map = HashMap<String, String>()
            // 将examId添加到map中
            map["examId"] = examData.examId
            // 调用homeViewModel的getExamStudent方法
            homeViewModel.getExamStudent(map)
        }
    }

    /**
     * 重新获取考试学生列表
     */
    fun refresh() {
        // Reuses examData.examId set in initData, so the request goes to the same exam.
        physicalExamBean?.run {
            val map = HashMap<String, String>()
            map["examId"] = examData.examId
            homeViewModel.getExamStudent(map)
        }
    }

    /**
     * 初始化订阅
     */
    override fun initSubscribe() {
        homeViewModel.getExamStudentResult.observe(this, Observer {
            if (it == null) return@Observer

            it.error?.run {
                Kit.showErrorToast(this)
            }

            val list = it.success
            // A null or empty result leaves the grid as it is; only a non-empty list replaces
            // studentList.
            if (list != null && list.isNotEmpty()) {
                studentList.clear()
                studentList.addAll(list)

                adapter.setList(studentList)
            }
        })

        homeViewModel.uploadExamRecord.observe(this, Observer {
            if (it == null) return@Observer

            it.error?.run {
                Kit.showErrorToast(this)
            }

            val success = it.success

            success?.run {
                // dialog is always assigned here, because uploads only start from the confirm
                // callback of the dialog that showDialog created.
                dialog.dismiss()

                Kit.showSuccessToast(success)

                // Reloads the students so the grid shows the values and score just uploaded.
                refresh()
            }
        })
    }

    /**
     * Builds a new dialog on each long press, with one input row per motion target in list order;
     * views and dataEtArray are cleared first so rows do not pile up across presses.
     */
    private fun showDialog() {
        views.clear()
        dataEtArray.clear()
        list.forEach {

            val view = layoutInflater.inflate(R.layout.student_score_layout2, null)

            val unitTv = view.findViewById<TextView>(R.id.unit_tv)
            val valueEt = view.findViewById<EditText>(R.id.score_et)

            unitTv.text = it.unit?:""

            // The hint fills the target's name into the please_enter_des format string, or an
            // empty name when it is null.
            valueEt.hint = String.format(getString(R.string.please_enter_des),"${it.name?:""}")

            dataEtArray.add(valueEt)
            views.add(view)
        }

        dialog = InputGradeDialog(this)


        val studentRt = adapter.data[currentStudentIndex]
        // Stores the selected student in the shared examData, because handleUploadData takes
        // studentId from there rather than from the dialog.
        examData.studentId = studentRt.studentId.toString()

        dialog.setName(studentRt.name)

        dialog.setViews(views)
        dialog.setMotionTargetList(list)

        val dataList = arrayListOf<StudentRt.DataListBean>()

        // The dialog gets a copy of the student's existing records, which is an empty list when
        // the student has none.
        if (studentRt.dataList != null && studentRt.dataList.size > 0) {
            dataList.addAll(studentRt.dataList)
        }
        dialog.setData(dataList)
        dialog.setOnDialogClickListener(object : InputGradeDialog.OnConfirmListener {
            override fun onConfirm(postBoList: ArrayList<StudentRecordBean.BoListBean.DataListBean>) {
                handleUploadData(postBoList)
            }

            override fun onClose() {
            }
        })
        dialog.show()
    }

    private fun handleUploadData(dataList: ArrayList<StudentRecordBean.BoListBean.DataListBean>) {

        // Wraps the confirmed values in a single BoListBean. examId, duration, schoolId and
        // studentId are stored as strings and converted with toInt, so each must hold a decimal
        // integer.
        val studentRecordBean = StudentRecordBean().apply {
            examId = examData.examId.toInt()
            boList = arrayListOf<StudentRecordBean.BoListBean>().apply {
                add(
                    StudentRecordBean.BoListBean().apply {
                        this.dataList = dataList
                        completeDate = TimeFormatUtils.getTime()//当前时间
                        duration = examData.duration.toInt()
                        examId = this@InputStudentGradeActivity.examData.examId.toInt()
                        // index is the number of confirmed entries; for example, three entries
                        // give index 3.
                        index = dataList.size
                        schoolId = this@InputStudentGradeActivity.examData.schoolId.toInt()
                        studentId = this@InputStudentGradeActivity.examData.studentId.toInt()
                        // Falls back to user id 0 when no current user id is stored.
                        userId = SpUtils.getStringNotSp("current_userId")?.toInt() ?: 0

                    }
                )
            }
        }

        homeViewModel.uploadExamRecord(studentRecordBean)
    }

    override fun initListener() {

    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the inflated input rows and edit texts held by the activity.
        views.clear()
        dataEtArray.clear()
    }
}
