/*
 * Lets the user pick students for an exam from a paged, filterable list of school students, then
 * sends the picks back through an event bus. The caller passes an exam id and the students already
 * chosen. These seed rsList, which each row toggle adds to or removes from, and which marks
 * matching rows as checked whenever a page arrives. Grade and class pickers, pull-to-refresh and
 * load-more set pageNo and call getStudentList, while typing a name waits one second and runs a
 * separate search that clears the filters and turns off paging. The observers in initSubscribe
 * receive HomeViewModel results, append them to studentList and push it to the adapter.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.SelectTypeWindow
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.GradeBean
import com.obvera.teacher.network.bean.StudentPageBean
import com.obvera.teacher.network.bean.StudentVo
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_match_people.*

/**
 * 添加参赛人员
 *
 */
class AddMatchPeopleActivity : BaseActivity() {
    // Read in initView from the "current_depId" value, or empty when that is null. It is sent with
    // the grade request and every student query.
    var schoolId:String = ""
    private var examId: String? = null
    private var dataList: ArrayList<Any>? = null
    // 1-based page number sent as pageNum. Load-more raises it, and a failed load-more request
    // lowers it again.
    private var pageNo = 1
    // True only while the pending request is a load-more, so the error path knows to undo the
    // pageNo step.
    private var isLoadMore = false
    // Filled by the grade observer, which keeps the old list when a result comes back empty.
    var gradeList = arrayListOf<GradeBean>()
    // Replaced on each class result for the selected grade, and cleared even when that result is
    // empty.
    var classList = arrayListOf<GradeBean>()
    // Grade and class ids of 0 mean no filter, because getStudentList only sends ids greater than
    // 0.
    var gradeId = 0
    var classId = 0
    // Holds every page loaded since the last reset; the adapter is always given this whole list.
    var studentList = arrayListOf<StudentPageBean.ContentBean>()
    var studentName = ""
    private lateinit var adapter: AddMatchStudentAdapter
    private var gradeWindow: SelectTypeWindow? = null
    private var classWindow: SelectTypeWindow? = null
    // Current selection. Entries match rows by comparing studentId with the row id as a string, so
    // id 42 matches "42".
    private var rsList :ArrayList<StudentVo> = arrayListOf()
    private var isFirst = false
    // Used only for the name-input delay, so clearing all its callbacks drops just the pending
    // search.
    private val handler = Handler()
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    companion object {
        /**
         * init reads the extras back under these exact keys, so the names must stay in step.
         */
        fun start(context: Context, examId:String, studentList:ArrayList<StudentVo>) {
            val intent = Intent(context, AddMatchPeopleActivity::class.java).apply {
                putExtra("examId", examId)
                putExtra("studentList", studentList)
            }
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int = R.layout.activity_add_match_people

    override fun init() {
        examId= intent.getStringExtra("examId")
        // The unchecked cast expects a list of StudentVo under the studentList key, which start
        // supplies.
        val list = intent.getSerializableExtra("studentList") as ArrayList<StudentVo>
        rsList.addAll(list)
    }

    override fun initView() {
        isFirst = true
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.e_joiner)
        menuTv.visibility = View.VISIBLE
        add_test_list.layoutManager = LinearLayoutManager(this)
        adapter = AddMatchStudentAdapter()
        adapter.addChildClickViewIds(R.id.ll_state)
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            if (view.id == R.id.ll_state) {
                // Toggles the row's selection in rsList and redraws only that row.
                val bean = baseQuickAdapter.data[i] as StudentPageBean.ContentBean
                //处理下添加和删除的操作
                if (bean.isCheck) {
                    // Removes the first entry with the same studentId. The break is needed: after
                    // removing, continuing a for loop over the ArrayList would throw
                    // ConcurrentModificationException.
                    for (item in rsList) {
                        if (item.studentId == bean.id.toString()) {
                            rsList.remove(item)
                            bean.isCheck = false
                            break
                        }
                    }
                    adapter.notifyItemChanged(i)
                } else {
                    // Copies the row's fields into a StudentVo, turning numeric ids into strings
                    // so later studentId comparisons work.
                    val vo = StudentVo()
                    vo.studentId = bean.id.toString()
                    vo.studentName = bean.name
                    vo.schoolId = bean.schoolId
                    vo.schoolName = bean.schoolName
                    vo.gradeId = bean.gradeId.toString()
                    vo.gradeName = bean.gradeName
                    vo.classId = bean.classId.toString()
                    vo.className =bean.className
                    vo.gender = bean.gender
                    vo.headUrl = bean.headUrl
                    vo.studentNumber = bean.studentNumber
                    rsList.add(vo)
                    bean.isCheck = true
                    adapter.notifyItemChanged(i)
                }
            }
        }
        add_test_list.adapter = adapter
        schoolId = SpUtils.getStringNotSp("current_depId") ?: ""
    }

    override fun initData() {
        homeViewModel.getMyGradesBySchool(schoolId)
        getStudentList()
    }

    override fun initListener() {
        // Clears the name box and both filters, turns paging back on and loads page 1 again.
        // Clearing et_name fires afterTextChanged, whose delayed search returns at once because
        // the name is then empty.
        physical_exam_swipe.setOnRefreshListener {
            adapter.loadMoreModule.isEnableLoadMore = true
            isLoadMore = false
            pageNo = 1
            studentName = ""
            et_name.setText("")
            gradeId = 0
            tv_grade.text = "年级"
            classId = 0
            tv_class.text = "班级"
            studentList.clear()
            getStudentList()
        }
        // Asks for the next page, for example from 1 to 2. If that request fails, the observer
        // sets pageNo back to 1.
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            pageNo++
            getStudentList()
        }
        et_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each change cancels the pending search and schedules a new one after 1000 ms. Typing
            // "ab" quickly therefore runs a single search for "ab".
            override fun afterTextChanged(s: Editable?) {
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    studentName = s.toString().trim()
                    getStudentListByName()
                }, 1000)
            }


        })
        tv_grade.setOnClickListener {
            // Grades have not arrived yet, so the request is retried and the user is asked to try
            // again.
            if (gradeList.size <= 0) {
                Kit.showErrorToast("为获取到学校信息,请重试")
                homeViewModel.getMyGradesBySchool(schoolId)
                return@setOnClickListener
            }
            val gradeName = arrayListOf<String>()
            for (grade in gradeList) {
                gradeName.add(grade.name)
            }
            if (gradeName.size <= 0) {
                Kit.showErrorToast("该年级下暂无班级，请联系管理人员！")
                return@setOnClickListener
            }
            gradeWindow = SelectTypeWindow(
                this,
                tv_grade,
                gradeName,
                getString(R.string.my_class),
                { _, position ->
                    if (position >= 0) {
                        // Picking a grade resets the name, paging and class, since a class belongs
                        // to the old grade. It then loads that grade's classes and page 1 of its
                        // students.
                        if (gradeList.size > 0) {
                            studentName = ""
                            et_name.setText("")
                            adapter.loadMoreModule.isEnableLoadMore = true
                            isLoadMore = false
                            pageNo = 1
                            gradeId = gradeList[position].id
                            tv_grade.text = gradeList[position].name
                            //需要清除班级信息
                            if (classId > 0) {
                                classId = 0
                                tv_class.text = "班级"
                            }
                            studentList.clear()
                            //加载班级数据
                            getClassList()
                            getStudentList()
                        }
                    }
                },
                true,
                0
            )
        }
        tv_class.setOnClickListener {
            // Classes are only loaded for a chosen grade, so a grade must be picked first.
            if (gradeId <= 0) {
                Kit.showErrorToast("请选择年级")
                return@setOnClickListener
            }
            val name = arrayListOf<String>()
            for (classBean in classList) {
                name.add(classBean.name)
            }
            if (name.size <= 0) {
                Kit.showErrorToast("该年级下暂无班级，请联系管理人员！")
                return@setOnClickListener
            }
            classWindow = SelectTypeWindow(
                this, tv_class, name, getString(R.string.my_class),
                { _, position ->
                    if (position >= 0) {
                        if (classList.size > 0) {
                            studentName = ""
                            et_name.setText("")
                            adapter.loadMoreModule.isEnableLoadMore = true
                            isLoadMore = false
                            pageNo = 1
                            // Picking a class keeps the grade filter and restarts from page 1.
                            classId = classList[position].id
                            tv_class.text = classList[position].name
                            studentList.clear()
                            getStudentList()
                        }
                    }
                },
                true,
                0
            )
        }

        menuTv.setOnClickListener {
            Log.e("veb","rsList:${Gson().toJson(rsList)}")
            // Nothing is posted when no student is selected.
            if (rsList.size <= 0) {
                Kit.showErrorToast("请选择学生")
                return@setOnClickListener
            }
            //通知前面
            BusUtils.post(TeacherEvent(TeacherEvent.SELECT_MATCH_STUDENTS,rsList))
            finish()

        }
    }

    override fun initSubscribe() {
        homeViewModel.getMyGradesBySchoolResult.observe(this, { result ->
            if (result == null) return@observe
            result.error?.let {
                Kit.showErrorToast(it)
            }
            // Only a non-empty result replaces gradeList, so a failed or empty reload keeps
            // earlier grades.
            result.success?.let { list ->
                if (!list.isNullOrEmpty()) {
                    gradeList.clear()
                    gradeList.addAll(list)
                }
            }
        })
        homeViewModel.getMyClassByGradeResult.observe(this, { result ->
            if (result == null) return@observe
            result.error?.let { e -> Kit.showErrorToast(e) }
            // Clearing first means an empty result empties the class picker, which then shows its
            // no-class toast.
            result.success?.let { list ->
                classList.clear()
                if (!list.isNullOrEmpty()) {
                    classList.addAll(list)
                }
            }

        })
        homeViewModel.getMyPageStudents.observe(this, { result ->
            if (result == null) return@observe
            // Stops the refresh spinner on both success and error.
            physical_exam_swipe.isRefreshing = false
            result.error?.let {
                // Only a failed load-more undoes pageNo; a failed first page leaves the list as it
                // was.
                if (isLoadMore) {
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            result.success?.let { page ->
                if (page.content.isNotEmpty()) {
                    // Each incoming row is compared with every selected entry. A row with id 42 is
                    // checked when rsList holds studentId "42", so selections survive paging and
                    // filter changes.
                    page.content.forEach {item ->
                        if (rsList.size > 0) {
                            rsList.forEach {
                                if (TextUtils.equals(it.studentId,item.id.toString())) {
                                    item.isCheck = true
                                }
                            }
                        }
                        studentList.add(item)
                    }
                    adapter.loadMoreModule.loadMoreComplete()
                    // Gives the adapter the whole accumulated list, not only the new page.
                    adapter.setList(studentList)
                } else {
                    // With nothing loaded, the empty list is shown. Otherwise an empty page means
                    // the end, and load-more stops.
                    if (studentList.isEmpty()) {
                        adapter.setList(studentList)
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }

                }
            }

        })
        // Search results use the same checking as paged results, but load-more is turned off
        // because the search request sends no page number.
        homeViewModel.getMyPageStudentsByS.observe(this, { result ->
            if (result == null) return@observe
            physical_exam_swipe.isRefreshing = false
            result.error?.let {
                if (isLoadMore) {
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            result.success?.let { page ->
                if (page.content.isNotEmpty()) {
                    page.content.forEach {item ->
                        if (rsList.size > 0) {
                            rsList.forEach {
                                if (TextUtils.equals(it.studentId,item.id.toString())) {
                                    item.isCheck = true
                                }
                            }
                        }
                        studentList.add(item)
                    }
                    adapter.setList(studentList)
                    adapter.loadMoreModule.isEnableLoadMore = false
                } else {
                    if (studentList.isEmpty()) {
                        adapter.setList(studentList)
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }

                }
            }

        })

    }


    private fun getClassList() {
        // Guards the class request, because the class list depends on a chosen grade.
        if (gradeId <= 0) {
            Kit.showErrorToast("请选择年级")
            return
        }
        homeViewModel.getMyClassByGrade(gradeId.toString())
    }

    private fun getStudentList() {
        // Example: gradeId 3, classId 0, pageNo 2 sends gradeId=3, schoolId, pageSize=10 and
        // pageNum=2, with no classId.
        val studentMap = hashMapOf<String, String>()
        if (gradeId > 0)
            studentMap["gradeId"] = gradeId.toString()
        if (classId > 0)
            studentMap["classId"] = classId.toString()
        studentMap["schoolId"] = schoolId
        studentMap["pageSize"] = "10"
        studentMap["pageNum"] = pageNo.toString()
        homeViewModel.getMyPageStudents(studentMap)
    }

    private fun getStudentListByName() {
        // An empty name does nothing, so clearing the box leaves the current list on screen.
        if (TextUtils.isEmpty(studentName)) {
            return
        }
        // Search covers the whole school by name, so it clears the filters and the list and turns
        // off paging before sending only search and schoolId.
        adapter.loadMoreModule.isEnableLoadMore = false
        isLoadMore = false
        pageNo = 1
        gradeId = 0
        tv_grade.text = "年级"
        classId = 0
        tv_class.text = "班级"
        studentList.clear()
        val studentMap = hashMapOf<String, String>()
        studentMap["search"] = studentName
        studentMap["schoolId"] = schoolId
        homeViewModel.getMyPageStudentsBySearch(studentMap)
    }
}
