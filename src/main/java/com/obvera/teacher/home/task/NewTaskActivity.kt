/*
 * Builds a new task as a seven-row form, where each row is filled by a separate picker screen.
 * Tapping a row stores its position in checkPosition and opens that row's picker. The picker
 * result comes back as a TeacherEvent through the bus subscriber refreshData, which writes it into
 * both the TaskVo dataBean and the tapped row. The confirm button checks that every row is filled
 * and that the dates are in order, then sends dataBean to homeViewModel.modifyTask. A successful
 * result posts a list-refresh event and closes the screen. initView must run before initData and
 * initListener, because they use the adapter and confirmBtn that it assigns.
 */
package com.obvera.teacher.home.task

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.job.JobNameActivity
import com.obvera.teacher.home.job.NewJobAdapter
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.NewJobBean
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.TaskDetailsResult
import com.obvera.teacher.network.bean.TaskVo
import org.greenrobot.eventbus.Subscribe

class NewTaskActivity : BaseActivity() {
    private lateinit var adapter: NewJobAdapter
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }
    private lateinit var confirmBtn: Button
    /**
     * setValue writes to this row, so each picker result lands on the row that was tapped last.
     */
    private var checkPosition = -1
    /**
     * The request body, built up one field at a time from picker events. initData sets status to
     * "0".
     */
    private lateinit var dataBean: TaskVo

    override fun setLayoutViewId(): Int {
        return R.layout.activity_new_task
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.new_task)

        findViewById<RecyclerView>(R.id.new_task_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = NewJobAdapter()
        findViewById<RecyclerView>(R.id.new_task_list).adapter = adapter

        // The footer holds the confirm button, which initListener wires after this runs.
        val footerView =
            layoutInflater.inflate(R.layout.new_job_footer_layout, null)
        confirmBtn = footerView.findViewById(R.id.btn_confirm)
        adapter.addFooterView(footerView)
    }

    override fun initData() {

        val titles = arrayOf(
            getString(R.string.task_name),
            getString(R.string.item_category),
            getString(R.string.task_details),
            getString(R.string.index),
            getString(R.string.class_str),
            getString(R.string.starting_time),
            getString(R.string.end_time)
        )
        // The row order here must match the positions in the click listener's when. Every row
        // starts with an empty value, so isDone rejects the form until each row is filled.
        for (index in titles.indices) {
            adapter.addData(NewJobBean(titles[index], "", ""))
        }
        dataBean = TaskVo()
        dataBean.status = "0"
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            checkPosition = position
            val item = adapter.getItem(position)
            // Each position opens its own picker, passing the row's current value or id. The
            // numeric arguments are passed unchanged to those screens.
            when (position) {
                0 -> {
                    JobNameActivity.start(this, item.value, 3)
                }
                1 -> {
                    PhysicalFitnessActivity.start(this, item.id, 3)
                }
                2 -> {
                    NewTaskDetailsActivity.start(
                        this,
                        TaskDetailsResult(item.value, "", "")
                    )
                }
                3 -> {
                    // The index row depends on the category row at position 1, whose id is set by
                    // SELECT_PHYSICAL_FITNESS. Until a category is chosen, this shows a toast with
                    // the category title instead.
                    if (!TextUtils.isEmpty(adapter.data[1].id))
                        TargetActivity.start(this, adapter.data[1].id)
                    else
                        Kit.showErrorToast(adapter.data[1].title + "???")
                }
                4 -> {
                    SelectClassActivity.start(this, item.id, 1)
                }
                5 -> {
                    WorkTimeActivity.start(this, item.value, 1, 2)
                }
                6 -> {
                    WorkTimeActivity.start(this, item.value, 2, 2)
                }
            }
        }
        confirmBtn.setOnClickListener {
            if (isDone()) {
                // Both dates are parsed with the day-only pattern. currentTime formats the current
                // time as a date and parses it back, so it is the start of today. An end date
                // equal to today therefore gives endTime == currentTime and passes.
                val startTime: Long = CalendarUtils.date2ms(dataBean.startDate, "yyyy-MM-dd")
                val endTime: Long = CalendarUtils.date2ms(dataBean.endDate, "yyyy-MM-dd")
                val currentTime: Long = CalendarUtils.date2ms(
                    CalendarUtils.s2Date(
                        System.currentTimeMillis() / 1000,
                        "yyyy-MM-dd"
                    ), "yyyy-MM-dd"
                )
                // Rejects an end before the start or before today. A start date in the past is not
                // rejected.
                if (endTime < startTime || endTime < currentTime) {
                    Kit.showErrorToast(R.string.time_error)
                    return@setOnClickListener
                }
                // substringBefore(" ") keeps only the date part, or the whole string if it has no
                // space. The padded times make the range cover the full first and last days.
                dataBean.startDate = dataBean.startDate.substringBefore(" ") + " 00:00:00"
                dataBean.endDate = dataBean.endDate.substringBefore(" ") + " 23:59:59"
                homeViewModel.modifyTask(dataBean)
            }
        }
    }

    /**
     * Stops at the first row whose value is empty and names that row in the toast. Row ids are not
     * checked.
     */
    private fun isDone(): Boolean {
        for (data in adapter.data) {
            if (TextUtils.isEmpty(data.value)) {
                Kit.showErrorToast(data.title + "???")
                return false
            }
        }
        return true
    }

    override fun initSubscribe() {
        // Only a non-null success is handled. The refresh event is posted before finish() so that
        // list screens can reload the new task.
        homeViewModel.modifyTaskResult.observe(this, { result: MyResult<String>? ->
            result ?: return@observe
            if (null != result.success) {
                Kit.showSuccessToast(result.success)
                BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_TASK_LIST, null))
                finish()
            }
        })
    }

    /**
     * Null arguments become empty strings. notifyItemChanged redraws just the tapped row.
     */
    private fun setValue(id: String?, value: String?) {
        adapter.data[checkPosition].id = id ?: ""
        adapter.data[checkPosition].value = value ?: ""
        adapter.notifyItemChanged(checkPosition)
    }


    /**
     * Each case casts event.`object` to the type that event carries, so a payload of another type
     * throws ClassCastException. Every case updates dataBean and then the row through setValue.
     */
    @Suppress("UNCHECKED_CAST")
    @Subscribe
    fun refreshData(event: TeacherEvent) {
        when (event.type) {
            // task name
            TeacherEvent.JOB_NAME -> {
                // The row id stays empty for text-only rows; only the value is shown and checked.
                setValue("", event.`object` as String)
                dataBean.name = event.`object` as String
            }
            // item category
            TeacherEvent.SELECT_PHYSICAL_FITNESS -> {
                val physical = event.`object` as PhysicalFitnessBean
                dataBean.taskType = physical.id
                setValue(physical.id, physical.name)
            }
            // task details
            TeacherEvent.TASK_DETAILS -> {
                val detail = event.`object` as TaskDetailsResult
                dataBean.remark = detail.content
                dataBean.image = detail.image
                dataBean.video = detail.video
                setValue("", detail.content)
            }
            // task target
            TeacherEvent.TASK_TARGET -> {
                // A null payload becomes an empty string, which leaves the row empty, so isDone
                // blocks confirmation.
                dataBean.taskTarget = event.`object`?.toString() ?: ""
                setValue("", event.`object`?.toString() ?: "")
            }
            // selected classes
            TeacherEvent.SELECT_CLASS -> {
                // Builds comma-joined lists with no leading comma; for example, class ids 3 and 7
                // give "3,7". The class ids become the row id, which the next tap on this row
                // passes back to SelectClassActivity. An empty list leaves the row empty.
                val list = event.`object` as ArrayList<MyClassBean>
                var classIds = StringBuilder()
                var gradeIds = StringBuilder()
                var names = StringBuilder()
                for (data in list) {
                    if (classIds.isNotEmpty())
                        classIds.append(",${data.classId}")
                    else
                        classIds.append(data.classId)
                    if (gradeIds.isNotEmpty())
                        gradeIds.append(",${data.gradeId}")
                    else
                        gradeIds.append(data.gradeId)
                    if (names.isNotEmpty())
                        names.append(",${data.className}")
                    else
                        names.append(data.className)
                }
                dataBean.classId = classIds.toString()
                dataBean.gradeId = gradeIds.toString()
                setValue(classIds.toString(), names.toString())
            }
            // start date
            TeacherEvent.JOB_START_TIME -> {
                // The date string is stored as received. The confirm handler later trims and pads
                // it.
                dataBean.startDate = event.`object` as String
                setValue("", event.`object` as String)
            }
            // end date
            TeacherEvent.JOB_END_TIME -> {
                dataBean.endDate = event.`object` as String
                setValue("", event.`object` as String)
            }
        }
    }

    companion object {
        private const val TAG = "NewTaskActivity"
        /**
         * Starts the screen with no extras, since every field begins empty and is filled through
         * the pickers.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, NewTaskActivity::class.java))
        }
    }
}
