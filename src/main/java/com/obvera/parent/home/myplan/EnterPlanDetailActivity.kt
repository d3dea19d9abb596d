/*
 * Screen for viewing and editing an exercise plan: it shows a seven-day selector, start and end
 * time buttons and a list of exercise entries, and it can be opened with an existing
 * PlanDetailBean. The flow is init reading the intent extra, then initView building the day list
 * and adapters, initData filling them from the bean, and initListener wiring the clicks. Results
 * from the time picker and from the exercise add, edit and delete screens come back through the
 * EventBus subscriber methods finish and finishCommon. listExercise is the backing list for the
 * exercise adapter and is changed by both initData and those subscribers.
 */
package com.obvera.parent.home.myplan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.view.CycleWheelActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.PlanDetailBean
import com.obvera.parent.network.bean.PlanDetailExerciseBean
import org.greenrobot.eventbus.Subscribe
import java.util.UUID

/**
 * 查看和修改运动计划
 */
class EnterPlanDetailActivity : BaseActivity() {
    companion object {
        private const val TAG = "EnterPlanDetailActivity"
        /**
         * The bean may be null; init reads it back under the same "bean" key.
         */
        fun start(
            context: Context,
            bean: PlanDetailBean?
        ) {
            val intent = Intent(context, EnterPlanDetailActivity::class.java)
            intent.putExtra("bean", bean)
            context.startActivity(intent)
        }
    }

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        )[HomeViewModel::class.java]
    }
    var planDetailBean: PlanDetailBean? = null
    /**
     * Set to 1 for the start button or 2 for the end button by initTimePicker, and read in
     * finishCommon to decide which button and field a picker result belongs to.
     */
    var timeSwitch = 0
    /**
     * These are the last picked hour, minute and second, passed to the picker so it reopens on
     * them; the start and end buttons share them.
     */
    var lastHours: String = "0"
    var lastMinutes: String = "0"
    var lastSeconds: String = "0"
    var adapterWeek: WeekAdapter? = null
    /**
     * The seven day entries in display order; index i matches character i of the week string after
     * reverseWeek.
     */
    var listWeek = ArrayList<HealthClassBean>()
    var adapterChildPlan: ChildPlanAdapter? = null
    var listChildPlan = arrayListOf<MotionTarget>()

    /**
     * Entries are matched by localId when edit and delete events come back.
     */
    var listExercise = ArrayList<PlanDetailExerciseBean>()
    override fun setLayoutViewId() = R.layout.activity_plan_details

    override fun init() {
        if (intent.getSerializableExtra("bean") != null) {
            planDetailBean = intent.getSerializableExtra("bean") as PlanDetailBean
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.common_bg
            )
        )
        baseTitleView.visibility = VISIBLE
        titleTv.text = getString(R.string.plan_details)
        findViewById<Button>(R.id.btn_next).text = getString(R.string.confirm)
        // The order of these adds fixes the index-to-day mapping used by initData and by the
        // confirm handler.
        listWeek.add(HealthClassBean(getString(R.string.day), false))
        listWeek.add(HealthClassBean(getString(R.string.one), false))
        listWeek.add(HealthClassBean(getString(R.string.two), false))
        listWeek.add(HealthClassBean(getString(R.string.three), false))
        listWeek.add(HealthClassBean(getString(R.string.four), false))
        listWeek.add(HealthClassBean(getString(R.string.five), false))
        listWeek.add(HealthClassBean(getString(R.string.six), false))
        adapterWeek = WeekAdapter()
        adapterChildPlan = ChildPlanAdapter()
        adapterWeek?.setList(listWeek)
        val recyclerview = findViewById<RecyclerView>(R.id.rv_exercise)
        recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val rvRecyclerview = findViewById<RecyclerView>(R.id.rv_week_time)
        // Seven columns let the seven day entries fill one row.
        val gridLayoutManager = GridLayoutManager(this, 7)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        rvRecyclerview.layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv_week_time).adapter = adapterWeek
        findViewById<RecyclerView>(R.id.rv_exercise).adapter = adapterChildPlan
    }

    override fun initSubscribe() {
    }

    override fun initData() {
        if (planDetailBean != null) {
            // Stored order is converted to display order only when the string has exactly seven
            // characters. For example, "1100000" becomes "1000001".
            if (planDetailBean?.week!!.length == 7) {
                if (planDetailBean != null) planDetailBean?.week = reverseWeek(planDetailBean!!.week!!)
            }
            // Characters other than '0' and '1' leave the entry unchecked.
            for (i in 0 until planDetailBean!!.week!!.length) {
                when (planDetailBean!!.week!![i]) {
                    '0' -> listWeek[i].isCheck = false
                    '1' -> listWeek[i].isCheck = true
                }
            }
            // The value is kept as an Int of milliseconds for the range check on confirm, and the
            // button shows it formatted by ms2hms.
            if (!planDetailBean?.startTime.isNullOrBlank()) {
                startTime = planDetailBean?.startTime?.toInt() ?: -1
                findViewById<Button>(R.id.btn_start).text = CalendarUtils.ms2hms(planDetailBean?.startTime?.toLong() ?: 0)
            }
            if (!planDetailBean?.endTime.isNullOrBlank()) {
                endTime = planDetailBean?.endTime?.toInt() ?: -1
                findViewById<Button>(R.id.btn_end).text = CalendarUtils.ms2hms(planDetailBean?.endTime?.toLong() ?: 0)
            }
            // Entries without a localId get a random UUID, so later edit and delete events can
            // find them.
            if (planDetailBean?.planDataVoList != null && planDetailBean?.planDataVoList?.isNullOrEmpty() == false) {
                listExercise.addAll(planDetailBean?.planDataVoList!!)
                for (i in 0 until listExercise.size ) {
                    if (listExercise[i].localId == null || listExercise[i].localId == "") {
                        listExercise[i].localId = UUID.randomUUID().toString()
                    }
                }
                adapterChildPlan?.setList(listExercise)
            }
        }
    }

    /**
     * A value of -1 means not chosen. If both are left at -1, the check -1 >= -1 on confirm is
     * true, so saving is blocked.
     */
    var startTime = -1
    var endTime = -1

    // 首位（周日）不变，其余六位倒序
    fun reverseWeek(weeks: String): String {
        // This reads indexes 0 to 6, so the input needs at least seven characters, and any extra
        // ones are dropped. Applying it twice gives back the input, so the same function converts
        // in both directions.
        return weeks[0].toString() + weeks[6] + weeks[5] + weeks[4] + weeks[3] + weeks[2] + weeks[1]
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            AddExerciseActivity.start(this)
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // The checks run in this order: start before end, then at least one day, then at least
            // one exercise. The first one that fails shows a toast and stops the save.
            if (startTime >= endTime) {
                Toast.makeText(this, getString(R.string.start_end_time_prompt), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val weekJudge = adapterWeek?.data?.any { it.isCheck } ?: false
            if (!weekJudge) {
                Toast.makeText(this, getString(R.string.week_exercise_time), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            //运动计划（子项）判断
            val exercises = adapterChildPlan?.data
            val judge = exercises==null || exercises.isNullOrEmpty()
            if (judge) {
                Toast.makeText(this, getString(R.string.once_exercise_plan), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A fresh bean is built, so only startTime, endTime, week and planDataVoList are set.
            // No other field of the bean that was passed in is carried over.
            planDetailBean = PlanDetailBean()
            planDetailBean?.startTime = startTime.toString()
            planDetailBean?.endTime = endTime.toString()
            val week = StringBuilder()
            // Builds the string in display order. For example, with only the first two days
            // checked it gives "1100000", which becomes "1000001" after reverseWeek.
            for (item in adapterWeek!!.data) {
                if (item.isCheck) {
                    week.append("1")
                } else {
                    week.append("0")
                }
            }
            planDetailBean?.week = reverseWeek(week.toString())
            // This hands over the same list object that the exercise adapter displays.
            planDetailBean?.planDataVoList = listExercise
            BusUtils.post(
                ParentEvent(ParentEvent.PLAN_DETAILS, planDetailBean)
            )
            finish()
        }
        adapterWeek?.setOnItemClickListener { _, _, position ->
            val healthBean = adapterWeek?.data?.get(position)
            healthBean?.isCheck = !adapterWeek?.data?.get(position)?.isCheck!!
            adapterWeek?.notifyItemChanged(position)
        }
        adapterChildPlan?.setOnItemClickListener { _, _, position ->
            val exerciseBean = adapterChildPlan?.data?.get(position)
            // The existing entry is passed with its localId, so when the edited entry comes back,
            // finish replaces it instead of adding a new one.
            AddExerciseActivity.start(context = this, dataBean = exerciseBean)
        }

        findViewById<Button>(R.id.btn_start).setOnClickListener {
            initTimePicker(1)
        }
        findViewById<Button>(R.id.btn_end).setOnClickListener {
            initTimePicker(2)
        }
    }

    private fun initTimePicker(switchType: Int) {
        // The picker result arrives as CommonEvents that don't say which button they are for, so
        // the target is recorded here first.
        timeSwitch =switchType
        CycleWheelActivity.start(this, lastHours, lastMinutes, lastSeconds)
    }

    @Subscribe
    fun finish(event: ParentEvent) {
        // 创建或修改运动计划
        if (event.type == ParentEvent.PLAN_DETAILS_EXERCISE) {
            val planDetailBean = event.`object` as PlanDetailExerciseBean
            // position is set to the current list size even when the entry replaces an existing
            // one.
            planDetailBean.position = listExercise.size
            // A duration containing 分 or 秒 is treated as display text. It is kept in durationText,
            // and duration is replaced by the millisecond string from hms2ms.
            if ((planDetailBean.duration.contains("分")) || (planDetailBean.duration.contains("秒"))) {
                planDetailBean.durationText = planDetailBean.duration
                planDetailBean.duration = CalendarUtils.hms2ms(planDetailBean.duration).toString()
            }
            // A non-blank localId replaces the first entry with the same id, and nothing is added
            // if none matches. A blank id gets a new UUID and the entry is appended.
            if (planDetailBean.localId.isNotBlank()) {
                for (i in 0 until listExercise.size) {
                    if (listExercise[i].localId == planDetailBean.localId) {
                        listExercise[i] = planDetailBean
                        break
                    }
                }
            } else {
                planDetailBean.localId = UUID.randomUUID().toString()
                listExercise.add(planDetailBean)
            }
            adapterChildPlan?.setList(listExercise)
        }
        // 移除运动计划本地对象
        if (event.type == ParentEvent.DELETE_PLAN_DETAILS_EXERCISE
            && event.`object` != null) {
            // Only the first entry with this localId is removed; an unknown id leaves the list
            // unchanged.
            val localId = event.`object` as String
            for (i in 0 until listExercise.size) {
                if (listExercise[i].localId == localId) {
                    listExercise.removeAt(i)
                    break
                }
            }
            adapterChildPlan?.setList(listExercise)
        }
    }

    /**
     * The hour, minute and second arrive as separate events and build the button text piece by
     * piece. HOUR clears the text and SECOND converts the result, so the order must be hour, then
     * minute, then second. For example, 1, 30 and 0 give "1:30:0", which is converted with ":" as
     * separator. When timeSwitch is 0, tvTime stays null and only the last values are updated.
     */
    @Subscribe
    fun finishCommon(event: CommonEvent) {
        // 时间选择器回传的时、分、秒
        var tvTime: Button? = null
        when (timeSwitch) {
            1 -> {
                tvTime = findViewById<Button>(R.id.btn_start)
            }

            2 -> {
                tvTime = findViewById<Button>(R.id.btn_end)
            }
        }
        if (event.type == CommonEvent.HOUR) {
            lastHours = event.`object`.toString()
            tvTime?.text = ""
            tvTime?.append(event.`object`.toString() + ":")
        }
        if (event.type == CommonEvent.MINUTE) {
            lastMinutes = event.`object`.toString()
            tvTime?.append(event.`object`.toString() + ":")
        }
        if (event.type == CommonEvent.SECOND) {
            lastSeconds = event.`object`.toString()
            tvTime?.append(event.`object`.toString())
            when (timeSwitch) {
                // The millisecond value from hms2ms is narrowed to Int to match startTime and
                // endTime.
                1 -> startTime = CalendarUtils.hms2ms(tvTime?.text.toString(), ":").toInt()
                2 -> endTime = CalendarUtils.hms2ms(tvTime?.text.toString(), ":").toInt()
            }
        }
    }
}
