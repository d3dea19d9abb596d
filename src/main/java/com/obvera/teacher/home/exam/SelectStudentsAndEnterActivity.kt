/*
 * Lists the students of one physical-exam task in a two-column grid and opens manual score entry
 * for the student whose connect button is tapped. The task type and id from the launching intent
 * go to HomeViewModel.getSportTaskSituat, and the result LiveData observed in initSubscribe fills
 * the grid. Tapping connect writes that student's id into the single PhysicalExamBean passed in,
 * then hands it to ManualEntryActivity. Each resume shows a request dialog and refetches after two
 * seconds, and onPause cancels that pending work. init must have read the extras before initData
 * uses type and taskId.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.mine.MyStudentEnterAdapter
import com.obvera.teacher.network.bean.PhysicalExamBean
import com.obvera.teacher.network.bean.SportStaticListBean
import java.io.Serializable

class SelectStudentsAndEnterActivity : BaseActivity() {

    companion object {
        private const val TAG = "SelectStudentsAndEnterActivity"

        /**
         * 启动体测页面
         */
        fun start(context: Context, type: String, id: String, physicalExamBean: PhysicalExamBean) {
            // The extra keys "type", "id" and "physicalExamBean" must match the keys read back in
            // init.
            context.startActivity(
                Intent(context, SelectStudentsAndEnterActivity::class.java)
                    .also {
                        it.putExtra("type", type)
                        it.putExtra("id", id)
                        // The Serializable cast selects the Serializable overload of putExtra, so
                        // init can read the bean back with getSerializableExtra.
                        it.putExtra("physicalExamBean", physicalExamBean as Serializable)
                    }
            )
        }
    }

    /**
     * Created in initView, and initListener registers clicks on it, so initView has to run before
     * initListener.
     */
    private lateinit var adapter: MyStudentEnterAdapter

    /**
     * One object shared by every row, so each connect tap overwrites its studentId before it is
     * passed on.
     */
    private lateinit var physicalExamBean: PhysicalExamBean

    /**
     * 学生列表
     */
    private val studentList: ArrayList<SportStaticListBean> = ArrayList()

    /**
     * 考试类型
     */
    private var type: String = ""

    /**
     * 体测任务id
     */
    private var taskId: String = ""

    /**
     * Holds the delayed refetch posted in onResume; removeCallbacksAndMessages(null) in onPause
     * drops every pending post.
     */
    private val handler = Handler()

    /**
     * Built on first access and scoped to this activity through TeacherViewModelFactory.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_select_students
    }

    override fun init() {
        // Both values go unchanged to getSportTaskSituat on every fetch.
        type = intent.getStringExtra("type")
        taskId = intent.getStringExtra("id")
        try {
            // A missing or mismatched bean extra is caught here and only printed, leaving
            // physicalExamBean unassigned.
            physicalExamBean = intent.getSerializableExtra("physicalExamBean") as PhysicalExamBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.input_data)

        findViewById<RecyclerView>(R.id.select_student_list).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        adapter = MyStudentEnterAdapter()
        findViewById<RecyclerView>(R.id.select_student_list).adapter = adapter
    }

    override fun initData() {
        // 获取体测任务完成情况
        homeViewModel.getSportTaskSituat(type, taskId)
    }

    override fun initListener() {
        // Registering btn_connect is what lets the child-click listener below receive its clicks.
        adapter.addChildClickViewIds(R.id.btn_connect)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_connect -> {
                    val bean = adapter.getItem(position)
                    physicalExamBean.studentId = bean.studentId
                    // When the bean has no motionTargetList, the tap changes studentId but opens
                    // nothing.
                    physicalExamBean.motionTargetList?.let {
                        ManualEntryActivity.start(this, physicalExamBean, it, false)
                    }
                }
                else -> {}
            }
        }

        findViewById<Button>(R.id.btn_get_data).setOnClickListener {
            // The manual refresh button reuses the same fetch as the resume path.
            initData()
        }
    }

    override fun initSubscribe() {
        // 体测任务完成情况
        homeViewModel.getSportTaskSituatResult.observe(this, Observer {
            // A null result is ignored; error and success are checked independently, so both could
            // act on one result.
            it ?: return@Observer
            it.error?.let { error -> Kit.showErrorToast(error) }
            it.success?.let { data ->
                if (data.isNotEmpty()) {
                    studentList.clear()
                    studentList.addAll(data)
                    adapter.setList(studentList)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The dialog covers the 2000 ms wait and is dismissed as soon as the fetch is issued, not
        // when its result arrives; returning from ManualEntryActivity therefore refreshes the grid
        // after two seconds.
        RequestDialog.show(this)
        handler.postDelayed(Runnable {
            initData()
            RequestDialog.dismiss()
        }, 2000)
    }

    override fun onPause() {
        // Cancelling first ensures neither initData nor the dismiss runs after pause; the explicit
        // dismiss covers a pause within the two-second wait.
        handler.removeCallbacksAndMessages(null)
        RequestDialog.dismiss()
        super.onPause()
    }

}
