/*
 * Edits one psychological test project through five fixed rows (name, test paper, type, class,
 * deadline) shown by a NewJobAdapter, and mirrors each choice into a TestProjectVo that is sent on
 * save. The caller passes a type through start: 1 shows the add title, 2 the modify title and 3
 * the details title; types 2 and 3 prefill the rows and the request object from the passed
 * PsychologicalBean. Tapping a row records its index and opens a picker screen, whose result comes
 * back as a TeacherEvent in refreshData and is written into both the row and the request object.
 * Saving checks that no row is empty and that the deadline is not before today, then calls
 * modifyPsychologicalTest; its observer either chains releasePsychologicalTest or posts a list
 * refresh event and finishes.
 */
package com.obvera.teacher.home.psychologicaltest

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.NewJobAdapter
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.NewJobBean
import com.obvera.teacher.network.bean.PsychologicalBean
import com.obvera.teacher.network.bean.TestPaperBean
import com.obvera.teacher.network.bean.TestProjectVo
import com.obvera.teacher.network.bean.TestTypeBean
import org.greenrobot.eventbus.Subscribe

class NewTestActivity : BaseActivity() {
    /**
     * Defaults to 0 when the extra is missing; only 1, 2 and 3 set a title, and only 2 and 3
     * trigger the prefill in initData.
     */
    private var type = 0
    private var psychologicalBean: PsychologicalBean? = null
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    private lateinit var adapter: NewJobAdapter
    private lateinit var confirmBtn: Button
    private lateinit var btnSave: Button
    private lateinit var btnSaveAndPublish: Button
    private lateinit var saveLayout: LinearLayout
    /**
     * Index of the last tapped row; refreshData writes each picker result into this row, so a row
     * must be tapped before its event arrives. It stays -1 until then.
     */
    private var checkPosition = -1
    /**
     * Chosen by the pressed button and read later by the modify result observer to decide whether
     * to publish afterwards.
     */
    private var isSaveAndPublish = false
    /**
     * Built in initData; refreshData and saveData both use it, so they depend on initData having
     * run first.
     */
    private lateinit var dataBean: TestProjectVo

    companion object {
        private const val TAG = "NewTestActivity"
        fun start(context: Context, type: Int, psychologicalBean: PsychologicalBean?) {
            val intent = Intent(context, NewTestActivity::class.java)
            intent.putExtra("type", type)
            // Sent as a Serializable extra; init reads it back under the same key.
            intent.putExtra("psychologicalBean", psychologicalBean)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId() = R.layout.activity_new_test

    override fun init() {
        type = intent.getIntExtra("type", 0)
        // Null when no bean was passed.
        psychologicalBean = (intent.getSerializableExtra("psychologicalBean") as PsychologicalBean?)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        when (type) {
            1 -> {
                titleTv.text = getString(R.string.add_test)
            }
            2 -> {
                titleTv.text = getString(R.string.modify_test)
            }
            3 -> {
                titleTv.text = getString(R.string.test_details)
            }
        }
        findViewById<RecyclerView>(R.id.add_test_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = NewJobAdapter()
        findViewById<RecyclerView>(R.id.add_test_list).adapter = adapter

        // The footer holds the confirm button and a save layout with the two save buttons; the
        // prefill path hides the first and shows the second.
        val footerView = layoutInflater.inflate(R.layout.new_job_footer_layout, null)
        confirmBtn = footerView.findViewById(R.id.btn_confirm)
        btnSave = footerView.findViewById(R.id.btn_save)
        btnSaveAndPublish = footerView.findViewById(R.id.btn_save_and_publish)
        saveLayout = footerView.findViewById(R.id.save_layout)
        adapter.addFooterView(footerView)
    }

    override fun initData() {
        // The order of this array fixes the row indices 0 to 4 that setValue, the click handler
        // and isDone rely on, so reordering it breaks those mappings.
        val arr = arrayOf(
            getString(R.string.test_name),
            getString(R.string.test_paper),
            getString(R.string.test_type),
            getString(R.string.class_str),
            getString(R.string.deadline)
        )
        for (i in arr.indices) {
            adapter.addData(NewJobBean(arr[i], "", ""))
        }
        dataBean = TestProjectVo()
        when (type) {
            2, 3 -> {
                psychologicalBean?.let {
                    // A bean with status "3" gets no footer, so the screen offers no save or
                    // publish button.
                    if (it.status != null && it.status == "3"){
                        adapter.removeAllFooterView()
                    }
                    if (it.id != null) {
                        dataBean.id = it.id
                    }
                    if (it.name != null) {
                        dataBean.name = it.name
                    }
                    if (it.testpaperId != null) {
                        dataBean.testpaperId = it.testpaperId
                    }
                    if (it.type != null) {
                        dataBean.type = it.type
                    }
                    if (it.typeName != null) {
                        dataBean.typeName = it.typeName
                    }
                    if (it.endDate != null) {
                        dataBean.endDate = it.endDate
                    }
                    try {
                        // Rebuilds the class list from the bean's single class fields. If this
                        // throws, the error is only printed and the list keeps its earlier
                        // content.
                        var classes = dataBean.Classes(it.classId, it.className, it.gradeId, it.gradeName)
                        dataBean.classes.clear()
                        dataBean.classes.add(classes)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (it.name != null) {
                        // A row is prefilled only when its id and label are both present; its
                        // arrow shows only in modify mode (type 2).
                        setValue("", it.name, 0, type == 2)
                    }
                    if (it.testpaperId != null && it.testPaperName != null) {
                        setValue(
                            it.testpaperId, it.testPaperName,
                            1, type == 2
                        )
                    }
                    if (it.type != null && it.typeName != null) {
                        setValue(it.type, it.typeName, 2, type == 2)
                    }
                    if (it.classId != null && it.className != null) {
                        setValue(it.classId, it.className, 3, type == 2)
                    }
                    try {
                        // The stored endDate carries a time ("yyyy-MM-dd HH:mm:ss"). It is
                        // converted to seconds and re-formatted so the row and the deadline to send
                        // hold only the day, which saveData extends to the last second.
                        val endTime =
                            (CalendarUtils.date2ms(it.endDate, "yyyy-MM-dd HH:mm:ss") / 1000)
                        dataBean.endDate = CalendarUtils.s2Date(endTime, "yyyy-MM-dd")
                        setValue(
                            "",
                            dataBean.endDate, 4, type == 2
                        )

                        // Reached only when the date conversion above did not throw; otherwise the
                        // confirm button stays visible and the save layout stays hidden.
                        confirmBtn.visibility = View.GONE
                        saveLayout.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    override fun initListener() {
        // Each row opens its own picker, passing the row's current value or id so the picker can
        // start from it.
        adapter.setOnItemClickListener { _, _, position ->
            checkPosition = position
            val item = adapter.getItem(position)
            when (position) {
                0 -> {
                    JobNameActivity.start(this, item.value, 4)
                }
                1 -> {
                    TestPaperActivity.start(this, item.id)
                }
                2 -> {
                    TestTypeActivity.start(this, item.id)
                }
                3 -> {
                    SelectClassActivity.start(this, item.id, 1)
                }
                4 -> {
                    WorkTimeActivity.start(this, item.value, 2, 4)
                }
            }
        }

        // Confirm and plain save behave the same: save without publishing.
        confirmBtn.setOnClickListener {
            isSaveAndPublish = false
            saveData()
        }
        btnSave.setOnClickListener {
            isSaveAndPublish = false
            saveData()
        }

        btnSaveAndPublish.setOnClickListener {
            isSaveAndPublish = true
            saveData()
        }

    }

    private fun saveData() {
        if (isDone()) {
            // Both sides are parsed with the day pattern, and today is first cut to its day
            // through s2Date, so only calendar days are compared: a deadline of today passes, one
            // of yesterday shows the time error.
            if (CalendarUtils.date2ms(dataBean.endDate, "yyyy-MM-dd") >= CalendarUtils.date2ms(
                    CalendarUtils.s2Date(
                        System.currentTimeMillis() / 1000,
                        "yyyy-MM-dd"
                    ), "yyyy-MM-dd"
                )
            ) {
                // substringBefore(" ") drops any time part, so a plain day "D" becomes "D
                // 23:59:59", and a value that already has a time gets the same end-of-day result.
                dataBean.endDate = dataBean.endDate.substringBefore(" ") + " 23:59:59"
                homeViewModel.modifyPsychologicalTest(dataBean)
            } else {
                Kit.showErrorToast(R.string.time_error_2)
            }
        }
    }

    private fun isDone(): Boolean {
        // Only adapter rows are checked, not the footer; the toast names the first empty row, and
        // checking stops there.
        adapter.data.forEach {
            if (TextUtils.isEmpty(it.value)) {
                Kit.showErrorToast(it.title + "???")
                return false
            }
        }
        return true
    }

    override fun initSubscribe() {
        homeViewModel.modifyPsychologicalTestResult.observe(this) {
            // A null result is ignored. The error toast and the success branch are checked
            // separately, so a result with both fields set triggers both.
            it ?: return@observe
            it.error?.let { e -> Kit.showErrorToast(e) }
            val success = it.success
            if (success != null) {
                if (isSaveAndPublish) {
                    // The id comes from the passed bean; when no bean was passed, an empty string
                    // is sent.
                    homeViewModel.releasePsychologicalTest(
                        psychologicalBean?.id ?: "",
                        "1"
                    )
                } else {
                    Kit.showSuccessToast(success)
                    //refresh
                    BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_PSYCHOLOGICAL_TEST_LIST))
                    finish()
                }
            }
        }


        // Handles the publish result the same way; the list refresh and finish happen only on
        // success.
        homeViewModel.releasePsychologicalTestResult.observe(this) {
            it ?: return@observe
            it.error?.let { e -> Kit.showErrorToast(e) }
            val success = it.success
            if (success != null) {
                Kit.showSuccessToast(success)
                //refresh
                BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_PSYCHOLOGICAL_TEST_LIST))
                finish()
            }
        }
    }

    /**
     * Null id or value becomes an empty string, so a row set with a null value still fails isDone.
     * Only the changed row is redrawn.
     */
    private fun setValue(id: String?, value: String?, position: Int, isShowArrow: Boolean = true) {
        adapter.data[position].id = id ?: ""
        adapter.data[position].value = value ?: ""
        adapter.data[position].isShowArrow = isShowArrow
        adapter.notifyItemChanged(position)
    }

    /**
     * Each branch casts event.object to the type it expects, so an object of another type throws a
     * ClassCastException.
     */
    @Subscribe
    fun refreshData(event: TeacherEvent) {
        when (event.type) {
            TeacherEvent.JOB_END_TIME -> {
                //作业截止日期
                val date = event.`object` as String
                // The picked day is stored as given; saveData appends the end-of-day time when
                // sending.
                dataBean.endDate = date
                setValue("", date, checkPosition, false)
            }
            TeacherEvent.SELECT_CLASS -> {
                //选班级
                val myClassBeans = event.`object` as ArrayList<MyClassBean>
                // Ids and names are joined with commas in selection order; classes with ids 3 and
                // 7 give "3,7".
                val classIdBuilder = StringBuilder()
                val classNameBuilder = StringBuilder()
                // Cleared first so that a new selection replaces the earlier classes instead of
                // adding to them.
                dataBean.classes.clear()
                myClassBeans.forEach {
                    var classes = dataBean.Classes(it.classId, it.className, it.gradeId, it.gradeName)
                    dataBean.classes.add(classes)
                    if (classIdBuilder.isEmpty()) {
                        classIdBuilder.append(it.classId)
                    } else {
                        classIdBuilder.append("," + it.classId)
                    }
                    if (classNameBuilder.isEmpty()) {
                        classNameBuilder.append(it.className)
                    } else {
                        classNameBuilder.append("," + it.className)
                    }
                }
                val classId = classIdBuilder.toString()
                val className = classNameBuilder.toString()
                setValue(classId, className, checkPosition, false)
            }
            TeacherEvent.JOB_NAME -> {
                //作业名称
                val job = event.`object` as String
                dataBean.name = job
                setValue("", job, checkPosition, false)
            }
            TeacherEvent.SELECT_TEST_PAPER -> {
                //试卷
                val bean = event.`object` as TestPaperBean
                dataBean.testpaperId = bean.id
                setValue(bean.id, bean.title, checkPosition, false)
            }
            TeacherEvent.SELECT_TEST_TYPE -> {
                //试卷类型
                val bean = event.`object` as TestTypeBean
                // The type's value is both the request field and the row id, while its label is
                // stored as the type name and shown in the row.
                dataBean.type = bean.value
                dataBean.typeName = bean.label
                setValue(bean.value, bean.label, checkPosition, false)
            }
        }
    }
}
