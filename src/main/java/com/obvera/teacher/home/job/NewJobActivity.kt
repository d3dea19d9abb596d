/*
 * Collects the fields of a new sports job through an eight-row list and submits them. Tapping a
 * row stores its position in checkPosition and opens a picker screen. The picker's result comes
 * back as a TeacherEvent to refreshData, which writes it into dataBean (the request body) and,
 * through setValue, into the tapped row. The footer's confirm button checks that every row has a
 * value and that the end date is valid, then calls modifyPhysicalEducation. The result observed in
 * initSubscribe closes the screen on success.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.obvera.teacher.network.bean.NewJobBean
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.SportTaskVo
import org.greenrobot.eventbus.Subscribe

class NewJobActivity : BaseActivity() {

    companion object {
        private const val TAG: String="NewJobActivity"
        fun start(context: Context) {
            val intent = Intent(context, NewJobActivity::class.java)
            context.startActivity(intent)
        }
    }


    /**
     * Built on first access with TeacherViewModelFactory; the confirm button and initSubscribe
     * share this one instance, so the submit result reaches the observer.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    private lateinit var confirmBtn: Button
    private lateinit var adapter: NewJobAdapter
    /**
     * Request body filled field by field from picker events and sent as is by the confirm button;
     * created in initData, so events arriving earlier would hit an uninitialized property.
     */
    private lateinit var dataBean: SportTaskVo

    /**
     * Row whose picker was opened last; it stays -1 until the first tap, and setValue writes into
     * this row, so a tap must come before any picker result.
     */
    private var checkPosition = -1
    override fun setLayoutViewId(): Int {
        return R.layout.activity_new_job
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.new_job)


        findViewById<RecyclerView>(R.id.new_job_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = NewJobAdapter()
        findViewById<RecyclerView>(R.id.new_job_list).adapter = adapter
        // The confirm button lives in this footer, so confirmBtn is only assigned once this method
        // has run, and initListener depends on it.
        val footerView = layoutInflater.inflate(R.layout.new_job_footer_layout, null)
        confirmBtn = footerView.findViewById(R.id.btn_confirm)
        adapter.addFooterView(footerView)


    }

    override fun initData() {
        // Row titles in display order; each index here is the position switched on in
        // initListener, so reordering rows must be mirrored there.
        val list = arrayOf(
            getString(R.string.physical_fitness),//体测
            getString(R.string.index),//指标
            getString(R.string.training_time),//训练时间
            getString(R.string.class_str),//班级
            getString(R.string.job_name),//作业名称
            getString(R.string.work_requirements),//工作要求
            getString(R.string.starting_time),//开始时间
            getString(R.string.end_time),//结束时间
        )
        list.forEach {
            adapter.addData(NewJobBean(it, "", ""))
        }

        dataBean = SportTaskVo()
        // Falls back to an empty school id when nothing is stored under current_depId.
        dataBean.schoolId=SpUtils.getStringNotSp("current_depId")?:""
    }

    override fun initListener() {

        adapter.setOnItemClickListener { _, _, position ->
            checkPosition = position
            val bean = adapter.getItem(position)
            when (position) {
                //"体测"
                0 -> {
                    PhysicalFitnessActivity.start(this@NewJobActivity, bean.id, 1)
                }

                //"指标"
                1 -> {
                    // The index picker needs the physical-fitness id, which row 0 holds only after
                    // a SELECT_PHYSICAL_FITNESS event; until then a toast built from row 0's title
                    // is shown instead.
                    val physicalFitness = adapter.data[0].id
                    if (!TextUtils.isEmpty(physicalFitness)) {
                        TargetActivity.start(this@NewJobActivity, physicalFitness)
                    } else {
                        Kit.showErrorToast(adapter.data[0].title + "???")
                    }

                }

                //"训练时间"
                2 -> {
                    TrainingTimeActivity.start(this@NewJobActivity, bean.value, 1)
                }

                //"班级"
                3 -> {
                    SelectClassActivity.start(this@NewJobActivity, bean.id, 1)
                }

                //"作业名称"
                4 -> {
                    JobNameActivity.start(this@NewJobActivity, bean.value, 1)
                }

                //"工作要求"
                5 -> {
                    WorkRequirementsActivity.start(this@NewJobActivity, bean.value)
                }

                //"开始时间"
                6 -> {
                    WorkTimeActivity.start(this@NewJobActivity, bean.value, 1, 1)
                }

                //"结束时间"
                7 -> {
                    WorkTimeActivity.start(this@NewJobActivity, bean.value, 2, 1)
                }
            }
        }

        confirmBtn.setOnClickListener {
            if (isDone()) {
                // Both bounds are yyyy-MM-dd strings set by the start and end time events, parsed
                // here to milliseconds for comparison.
                val startDate = CalendarUtils.date2ms(dataBean.startDate, "yyyy-MM-dd")
                val endDate = CalendarUtils.date2ms(dataBean.endDate, "yyyy-MM-dd")
                // Today at day precision: the current time in seconds is formatted to a yyyy-MM-dd
                // day and parsed back, dropping the time of day so an end date of today still
                // passes.
                val todayDate = CalendarUtils.date2ms(
                    CalendarUtils.s2Date(
                        System.currentTimeMillis() / 1000, "yyyy-MM-dd"
                    ), "yyyy-MM-dd"
                )

                // The end may equal but not precede the start or today; a start later than the
                // end, or an end before today, shows time_error and nothing is sent.
                if (endDate >= startDate && endDate >= todayDate) {
                    homeViewModel.modifyPhysicalEducation(dataBean)
                } else {
                    Kit.showErrorToast(R.string.time_error)
                }

            }
        }
    }

    /**
     * 是否完成了填写
     */
    private fun isDone(): Boolean {
        // Walks the rows in display order and returns at the first empty value, so only one
        // missing field is reported per tap; the index row counts too, and TASK_TARGET is what
        // fills its value.
        adapter.data.forEach {
            if (TextUtils.isEmpty(it.value)) {
                val errorTips =
                    String.format(getString(R.string.please_set), it.title)
                Kit.showErrorToast(errorTips)
                return false
            }
        }
        return true
    }

    override fun initSubscribe() {
        // An error only shows its toast and keeps the screen open; a success toasts, posts
        // REFRESH_JOB_LIST so other screens reload the job list, and finishes this one.
        homeViewModel.modifyPhysicalEducationResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { e -> Kit.showErrorToast(e) }
            it.success?.let { result ->
                Kit.showSuccessToast(result)
                BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_JOB_LIST, null))
                finish()
            }
        }
    }


    /**
     * Writes to the row at checkPosition; id carries a key such as the joined class ids or the
     * fitness id, and is blanked for plain text fields.
     */
    private fun setValue(id: String, value: String) {
        adapter.data[checkPosition].id = id
        adapter.data[checkPosition].value = value
        adapter.notifyItemChanged(checkPosition)
    }


    @Subscribe
    fun refreshData(eventData: TeacherEvent) {
        when (eventData.type) {
            //仅更新当前选中项的显示值
            TeacherEvent.TASK_TARGET -> {
                // Changes only what the tapped row shows; the target list itself arrives through
                // TASK_TARGET_LIST.
                setValue("", eventData.`object`?.toString() ?: "")
            }

            //作业名称
            TeacherEvent.JOB_NAME -> {
                val str = eventData.`object` as String
                dataBean.name = str
                setValue("", str)
            }

            //工作要求
            TeacherEvent.WORK_REQUIREMENTS -> {
                val str = eventData.`object` as String
                dataBean.workRequire = str
                setValue("", str)
            }

            //选择训练时间返回的数据
            TeacherEvent.TRAINING_TIME -> {
                val str = eventData.`object` as String
                dataBean.duration = str
                setValue("", str)
            }

            //选择班级返回的数据
            TeacherEvent.SELECT_CLASS -> {
                // Rebuilds classes from scratch so a new selection replaces the old one; classes
                // with ids 3 and 5 named A and B give row id "3,5" and value "A,B".
                val list = eventData.`object` as ArrayList<MyClassBean>
                val sbId = StringBuilder()
                val sbClass = StringBuilder()
                dataBean.classes.clear()

                list.forEach {

                    val classesBean = dataBean.Classes(it.classId, it.className,it.gradeId,it.gradeName)
                    dataBean.classes.add(classesBean)

                    if (sbId.isEmpty()) {
                        sbId.append(it.classId)
                    } else {
                        sbId.append("," + it.classId)
                    }

                    if (sbClass.isEmpty()) {
                        sbClass.append(it.className)
                    } else {
                        sbClass.append("," + it.className)
                    }
                }
                setValue(sbId.toString(), sbClass.toString())
            }

            //选择开始时间返回的数据
            TeacherEvent.JOB_START_TIME -> {
                val str = eventData.`object` as String
                dataBean.startDate = str
                setValue("", str)
            }

            //选择结束时间返回的数据
            TeacherEvent.JOB_END_TIME -> {
                val str = eventData.`object` as String
                dataBean.endDate = str
                setValue("", str)
            }

            //选择体测返回的数据
            TeacherEvent.SELECT_PHYSICAL_FITNESS -> {
                val bean = eventData.`object` as PhysicalFitnessBean
                // The fitness id lands in the row's id as well, which is what the index row later
                // reads from row 0.
                dataBean.motionId = bean.id
                dataBean.motionName = bean.name
                setValue(bean.id, bean.name)
            }

            //选择指标返回的数据
            TeacherEvent.TASK_TARGET_LIST -> {
                // Stays empty when the event carries no object; otherwise each target's id is
                // moved into targetId and id is blanked, so submitted targets carry only targetId.
                // This branch leaves the list rows untouched.
                var list = arrayListOf<MotionTargetBean>()
                eventData.`object`?.let {
                    list = it as ArrayList<MotionTargetBean>
                    if(list.isNotEmpty()) {
                        list.forEach {
                            it.targetId=it.id
                            it.id=""
                        }
                    }
                }
                dataBean.planTargetlList = list
            }
        }
    }
}
