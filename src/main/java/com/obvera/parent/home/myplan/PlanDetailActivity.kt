/*
 * Shows one plan's details and lets the user record what they actually reached once the plan's end
 * time has passed. onResume calls initData, which starts two requests with the numeric id from the
 * Intent. Their LiveData results, observed in initSubscribe, fill the summary list, the target and
 * achieved texts, and the detail list. The by-id result can start a third request for motion
 * targets, which feeds the entry dialog; saving a record triggers initData again so the screen
 * reloads.
 */
package com.obvera.parent.home.myplan

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.expert.ExpertAddAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.PlanDetailExerciseBean
import com.obvera.parent.ui.dialog.PlanArriveDataDialog

class PlanDetailActivity : BaseActivity() {
    private val homeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this))[HomeViewModel::class.java]
    }

    companion object {
        private const val TAG = "PlanDetailActivity"
        /**
         * Static handle to the live screen; initView sets it and onDestroy clears it only if it
         * still points to this instance, so destroying an older copy never clears a newer one.
         */
        var instance: PlanDetailActivity? = null

        /**
         * The id travels as an Intent extra; initData later calls toInt on it, so it must be
         * numeric text.
         */
        fun start(context: Context, id: String = "") {
            val intent = Intent(context, PlanDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private var adapter: ExpertAddAdapter? = null
    private var adapterDetail: PlanDetailAdapter? = null
    /**
     * Stays null until a non-empty motion target list arrives; showEnterDialog passes it to the
     * dialog only when it is set.
     */
    var planAimList: List<MotionTarget>? = null
    var id = ""
    private val list = ArrayList<MotionTarget>()
    private var listDetailNoUse = ArrayList<PlanDetailExerciseBean>()
    private var listDetailNew = ArrayList<MotionTarget>()
    /**
     * Plan end as epoch seconds in text form, copied from the by-id result; the enter button
     * compares it with the current time.
     */
    var endTime = ""

    override fun setLayoutViewId() = R.layout.activity_plan_detail

    override fun init() {
        // The !! throws if the Intent has no "id" extra.
        id = intent.getStringExtra("id")!!
    }

    override fun onResume() {
        super.onResume()
        // Data is requested on every resume, so returning from AddExerciseActivity refreshes the
        // plan.
        initData()
    }

    override fun onDestroy() {
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun initView() {
        instance = this
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        findViewById<RecyclerView>(R.id.rv_plan_data).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // This list never scrolls by itself; its rows only move when whatever contains the list
        // scrolls.
        findViewById<RecyclerView>(R.id.rv_details).layoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        findViewById<RecyclerView>(R.id.rv_details).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_details).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_details).isFocusable = false

        adapter = ExpertAddAdapter()
        adapterDetail = PlanDetailAdapter()
        findViewById<RecyclerView>(R.id.rv_plan_data).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_details).adapter = adapterDetail

        titleTv.text = getString(R.string.plan_detail)
    }

    override fun initData() {
        // The progress dialog is dismissed by the planApiFindByIdResult observer on error or
        // success.
        RequestDialog.show(this)
        homeViewModel.planApiFindById(id.toInt()) // 根据ID获取信息
        homeViewModel.planApiGetPlanDetailed(id.toInt(), 1)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_enter).setOnClickListener {
            try {
                // Entry is allowed only once the current time in seconds reaches endTime. If
                // endTime is still empty because the plan has not loaded, toLong throws
                // NumberFormatException, the catch prints it, and the click does nothing.
                if (System.currentTimeMillis() / 1000 >= endTime.toLong()) {
                    showEnterDialog()
                } else {
                    Toast.makeText(this, getString(R.string.cannot_enter_plan_data_prompt), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Tapping a detail row opens AddExerciseActivity for that row's id; rows whose id is null
        // are ignored.
        adapterDetail?.setOnItemClickListener { _, _, position ->
            val motionTarget = adapterDetail?.getItem(position)

            if (motionTarget != null) {
                try {
                    val id = motionTarget.id
                    if (id != null) {
                        AddExerciseActivity.start(this@PlanDetailActivity, id)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The dialog's confirm callback sends the edited list and this plan's id to planApiSaveRecord;
     * planApiSaveRecordResult then reloads the screen.
     */
    private fun showEnterDialog() {
        val planArriveDataDialog = PlanArriveDataDialog(this)
        planArriveDataDialog.setContentTv(getString(R.string.real_arrive_data))
        planArriveDataDialog.setBtnTv(getString(R.string.confirm))
        planAimList?.run {
            planArriveDataDialog.setListPlan(this)
        }

        planArriveDataDialog.setOnConfirmListener(object : PlanArriveDataDialog.OnConfirmListener {
            override fun onConfirm(listPlan: List<MotionTarget>) {
                homeViewModel.planApiSaveRecord(id, listPlan)
            }

            override fun onClose() {}
        })

        planArriveDataDialog.show()
    }

    override fun initSubscribe() {
        // Handles the plan loaded by id: builds the summary rows, the target texts and the weekly
        // exercise entries.
        homeViewModel.planApiFindByIdResult.observe(this) { data ->
            data?.error?.let {
                RequestDialog.dismiss()
            }

            data?.success?.let { healthClassBean ->
                RequestDialog.dismiss()
                // The progress dialog is shown again for the follow-up motion target request,
                // which getMotionTargetListResult dismisses.
                if (healthClassBean.motionId != null) {
                    RequestDialog.show(this)

                    homeViewModel.getMotionTargetList(healthClassBean.motionId!!)
                }
                // Clearing first keeps rows from piling up, since each resume reloads the plan.
                list.clear()

                list.add(MotionTarget(getString(R.string.plan_name), healthClassBean.name, 1, 1))
                list.add(MotionTarget(getString(R.string.health_type), healthClassBean.categoryTitle, 1, 1))
                if (healthClassBean.motionName == null) {
                    list.add(MotionTarget(getString(R.string.do_project), "", 1, 1))
                } else {
                    list.add(MotionTarget(getString(R.string.do_project), healthClassBean.motionName, 1, 1))
                }
                list.add(MotionTarget(getString(R.string.starting_time),
                    CalendarUtils.s2date("yyyy-MM-dd", healthClassBean.startDate.toLong()), 1, 1))
                list.add(MotionTarget(getString(R.string.end_time),
                    CalendarUtils.s2date("yyyy-MM-dd", healthClassBean.endDate.toLong()), 1, 1))
                endTime = healthClassBean.endDate.toString()
                list.add(MotionTarget(getString(R.string.plan_profile), healthClassBean.workRequire, 1, 1))

                adapter?.setList(list)

                if (healthClassBean.planTargetVoList.isNotEmpty()) {
                    val stringBuilder = StringBuilder()
                    for (item in healthClassBean.planTargetVoList) {
                        // Each target becomes name, data and unit run together, followed by a
                        // full-width comma.
                        stringBuilder.append("" + item.name + item.data + item.unit + "，")
                    }

                    // Drops the trailing comma; for a single target "Weight", "60", "kg" the text
                    // becomes "Weight60kg".
                    findViewById<TextView>(R.id.tv_plan_aim).text =
                        stringBuilder.toString().substring(0, stringBuilder.toString().length - 1)
                }

                if (healthClassBean.planTargetCompleteVoList.isNotEmpty()) {
                    // Once achieved data exists, the enter button is hidden and the achieved
                    // values are shown in its place.
                    findViewById<Button>(R.id.btn_enter).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_real_arrive).visibility = View.VISIBLE

                    val stringBuilder = StringBuilder()
                    for (item in healthClassBean.planTargetCompleteVoList) {
                        stringBuilder.append("" + item.name + item.data + item.unit + "，")
                    }

                    findViewById<TextView>(R.id.tv_real_arrive).text =
                        stringBuilder.toString().substring(0, stringBuilder.toString().length - 1)
                }

                if (healthClassBean.planDataVoList.isNotEmpty()) {
                    listDetailNoUse.clear()
                    // week is read as a bit mask. The string keeps the binary digits most
                    // significant first, so index 0 is the highest set bit, and each '1' picks the
                    // day string for its position.
                    val weekStr = getBinaryNumber(healthClassBean.week.toInt())

                    for ((index, day) in weekStr.withIndex()) {
                        if (day == '1') {
                            val workDay = when (index) {
                                0 -> getString(R.string.day)
                                1 -> getString(R.string.six)
                                2 -> getString(R.string.five)
                                3 -> getString(R.string.four)
                                4 -> getString(R.string.three)
                                5 -> getString(R.string.two)
                                6 -> getString(R.string.one)
                                else -> ""
                            }

                            // Adds one entry per plan data item for each selected day, so 3
                            // selected days and 2 items give 6 entries.
                            for (item in healthClassBean.planDataVoList) {
                                val planDetailExerciseBean = PlanDetailExerciseBean()
                                planDetailExerciseBean.day = workDay

                                if (item.duration != null) {
                                    planDetailExerciseBean.duration = item.duration
                                }
                                planDetailExerciseBean.entryName = item.entryName
                                if (item.targetId != null) {
                                    planDetailExerciseBean.targetId = item.targetId
                                }
                                planDetailExerciseBean.position = item.position
                                planDetailExerciseBean.planTargetVoList = item.planTargetVoList

                                listDetailNoUse.add(planDetailExerciseBean)
                            }
                        }
                    }
                }
            }
        }

        // 保存计划回调
        homeViewModel.planApiSaveResult.observe(this) { data ->
            data?.run {
                // An error and a success are handled independently. Success closes the screen.
                data.error?.let { Kit.showErrorToast(it) }
                data.success?.run {
                    try {
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // 获取健康方案锻炼目标回调
        homeViewModel.getMotionTargetListResult.observe(this) { data ->
            data?.error?.let {
                RequestDialog.dismiss()
            }

            // An empty list leaves any earlier planAimList in place.
            data?.success?.run {
                RequestDialog.dismiss()
                if (this.isNotEmpty()) {
                    this@PlanDetailActivity.planAimList = this
                }
            }
        }

        // 保存实际到达健康指标数据回调
        homeViewModel.planApiSaveRecordResult.observe(this) { data ->
            data?.run {
                data.error?.let { Kit.showErrorToast(it) }
                data.success?.run {
                    try {
                        // After a successful save, the toast is followed by a full reload so the
                        // achieved values and the hidden enter button appear.
                        Kit.showSuccessToast(this)
                        initData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // 获取锻炼计划的详细信息回调
        homeViewModel.planApiGetPlanDetailedResult.observe(this) { data ->
            data?.run {
                data.error?.let { Kit.showErrorToast(it) }
                data.success?.run {
                    if (this.isNotEmpty()) {
                        listDetailNew.clear()
                        var nowNum = 0
                        var nowCount = 0
                        // Within each run of items that share the same num, only the first keeps
                        // it and the rest get -1. For example, nums 3,3,4 become 3,-1,4. Because
                        // nowNum starts at 0, a leading item with num 0 keeps it, and the next 0
                        // becomes -1.
                        for ((index, item) in this.withIndex()) {
                            if (item.num != nowNum) {
                                nowNum = item.num
                                nowCount = 1
                            } else {
                                ++nowCount
                                if (nowCount > 1) {
                                    item.num = -1
                                }
                            }
                            // The last item is never checked. redLineCut marks an item whose
                            // num is 0 or below when the next item has a different week.
                            if (index < this.size - 1) {
                                if (this[index + 1].week != item.week) {
                                    if (item.num <= 0) {
                                        item.redLineCut = true
                                    }
                                }
                            }
                        }
                        // The server list itself, with its num and redLineCut changes, replaces
                        // listDetailNew and is handed to the adapter.
                        listDetailNew = this

                        adapterDetail?.setList(listDetailNew)
                    }
                }
            }
        }
    }

    /**
     * Builds the binary digits by repeated division by 2, collecting remainders least significant
     * first and then reversing them. For example, 5 gives remainders 1,0,1 and returns "101". Zero
     * or negative input skips the loop and returns a string with no digits.
     */
    private fun getBinaryNumber(decimalNumber: Int): String {
        val binaryString = StringBuilder()
        var tempNumber = decimalNumber

        while (tempNumber > 0) {
            binaryString.append(tempNumber % 2)
            tempNumber /= 2
        }

        return binaryString.reverse().toString()
    }
}
