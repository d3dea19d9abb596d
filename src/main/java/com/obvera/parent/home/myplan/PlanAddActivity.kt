/*
 * Drives a form screen that creates a plan (style 1) or loads an existing one by id and saves it
 * again (style 2). The form is a list of eight rows, each holding a label and a display value.
 * Tapping a row opens a separate entry screen. Values come back as ParentEvent messages, which the
 * subscriber stores in the plan fields and writes into the row at a fixed index. The confirm
 * button in the list footer checks that every field is filled, then sends them through
 * HomeViewModel.planApiSave. A successful save closes the screen.
 */
package com.obvera.parent.home.myplan

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.expert.ExpertAddAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.PlanDetailBean
import org.greenrobot.eventbus.Subscribe

class PlanAddActivity : BaseActivity() {

    /**
     * Built lazily with ParentViewModelFactory. The same instance serves the load call, the save
     * call and both LiveData observers in initSubscribe.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    private var adapter: ExpertAddAdapter? = null

    var style: Int = 1//1创建2编辑(编辑和查看详情同一个页面)
    /**
     * Only used on save: when type is 1, an empty id is sent instead of the loaded one.
     */
    var type: Int = -1
    /**
     * In style 2 this must be numeric, because initData calls id.toInt() on it.
     */
    var id: String = ""

    /**
     * These plan fields hold the form's real values, while the row list only holds display text.
     * They are filled either by ParentEvent messages or by the load result, and the confirm button
     * requires every one of them.
     */
    private var planName = ""
    var planDoProject: HealthClassBean? = null
    private var planHealthType: HealthClassBean? = null
    var planStartTime: String = ""
    var planEndTime: String = ""
    var planProfile: String = ""
    var planAimList: List<MotionTarget> = ArrayList()
    var planDetails: PlanDetailBean? = null
    /**
     * Rows are added in a fixed order: name, health type, project, start, end, profile,
     * objectives, details. The event handler addresses them by index 0 to 7, so that order must
     * not change.
     */
    private var list = ArrayList<MotionTarget>()
    private lateinit var confirmBtn: Button


    companion object {

        private val TAG: String = PlanAddActivity::class.java.simpleName
        /**
         * Set in initView; onDestroy clears it only if it still points at this activity, so a
         * newer instance is not cleared by an older one's teardown.
         */
        var instance: PlanAddActivity? = null

        /**
         * id always gets an extra (empty by default), which is what lets init use !! without
         * failing for screens opened here.
         */
        fun start(context: Context, style: Int, id: String = "", type: Int = -1) {
            val intent = Intent(context, PlanAddActivity::class.java)
            intent.putExtra("style", style)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_add
    }

    override fun onDestroy() {
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun init() {
        style = intent.getIntExtra("style", 1)
        type = intent.getIntExtra("type", -1)
        id = intent.getStringExtra("id")!!
    }

    override fun initView() {
        instance = this
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.common_bg
            )
        )
        findViewById<RecyclerView>(R.id.new_expert_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ExpertAddAdapter()
        findViewById<RecyclerView>(R.id.new_expert_list).adapter = adapter
        // The confirm button lives in this footer, not in the activity layout, so confirmBtn is
        // only valid after this inflate; initListener depends on initView having run first.
        val footerView = layoutInflater.inflate(
            R.layout.expert_footer_layout, null
        )
        confirmBtn = footerView.findViewById<Button>(R.id.btn_confirm)

        // Any style other than 1 or 2 leaves the title and button text unchanged.
        when (style) {
            1 -> {
                titleTv.text = getString(R.string.custom_create)
                confirmBtn.text = getString(R.string.establish)

            }
            2 -> {
                titleTv.text = getString(R.string.plan_detail)
                confirmBtn.text = getString(R.string.use_template)
            }
        }

        adapter?.addFooterView(footerView)
    }

    override fun initListener() {

        // Rows are matched by their label text rather than by position.
        adapter?.setOnItemClickListener { _, _, position ->
            val motionTarget = adapter?.getItem(position) as MotionTarget
            when (motionTarget.name) {
                getString(R.string.plan_objectives) -> {
                    // Objectives need a chosen project, whose id is passed to EnterAimActivity as
                    // an Int. In edit mode this is only set when the loaded plan has a motionName.
                    if (planDoProject != null) {
                        planDoProject?.id?.let { EnterAimActivity.start(this, it.toInt()) }
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.please_write) + getString(R.string.do_project),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Both branches pass planDetails as it is, so the entry screen gets null until
                // details exist.
                getString(R.string.plan_details) -> {
                    if (planDetails == null) {
                        EnterPlanDetailActivity.start(this, null)
                    } else {
                        EnterPlanDetailActivity.start(this, planDetails)
                    }
                }
                else -> {
                    // All other rows open a generic editor that gets the label, the row position
                    // and the current display value (empty if null).
                    EnterParaActivity.start(
                        this,
                        motionTarget.name,
                        position,
                        motionTarget.data ?: ""
                    )
                }
            }


        }

        confirmBtn.setOnClickListener {
            // All eight fields must be set and the objectives list non-empty; otherwise the toast
            // below is shown.
            if (planName.isNotBlank() && planHealthType != null && planDoProject != null
                && planStartTime.isNotBlank() && planEndTime.isNotBlank() && planProfile.isNotBlank() && planDetails != null && planAimList.isNotEmpty()
            ) {
                val healthTypeId = planHealthType?.id ?: return@setOnClickListener
                val doProjectId = planDoProject?.id ?: return@setOnClickListener
                // A date containing "-" was picked as yyyy-MM-dd and is converted with
                // CalendarUtils.date2s. A date without "-" is the numeric string stored when the
                // plan was loaded, and is sent unchanged. The loaded id is sent only when it is
                // present and type is not 1.
                homeViewModel.planApiSave(
                    healthTypeId,
                    if (planEndTime.contains("-")) CalendarUtils.date2s(
                        planEndTime,
                        "yyyy-MM-dd"
                    ).toString() else planEndTime,
                    planDetails!!.endTime,
                    if (id.isNotBlank() && type != 1) id else "",
                    doProjectId,
                    planName,
                    planDetails!!.planDataVoList,
                    planAimList,
                    if (planStartTime.contains("-")) CalendarUtils.date2s(
                        planStartTime,
                        "yyyy-MM-dd"
                    ).toString() else planStartTime,
                    planDetails!!.startTime,
                    "2",
                    if(planDetails!!.week.length <7){
                        planDetails!!.week
                    }else{
                        // A week of seven or more characters is read as binary digits and sent as
                        // a decimal number. For example, "0000101" becomes 101 through toLong,
                        // which converts to 5. Shorter values are sent as they are.
                        convertBinaryToDecimal(planDetails!!.week.toLong()).toString()
                    },
                    planProfile
                )
            } else {
                Toast.makeText(this, getString(R.string.please_perfect_info), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * 把二进制转化为十进制
     *
     * @param num
     * @return decimal number
     */
    private fun convertBinaryToDecimal(num: Long): Int {
        // Each decimal digit of num is treated as one bit, starting with the lowest. Example: 101
        // gives 1×1 + 0×2 + 1×4 = 5. Zero returns 0.
        var num = num
        var decimalNumber = 0
        var i = 0
        var remainder: Long
        while (num.toInt() != 0) {
            remainder = num % 10
            num /= 10
            decimalNumber += (remainder * Math.pow(2.0, i.toDouble())).toInt()
            ++i
        }
        return decimalNumber
    }


    /**
     * 把十进制转换为二进制数（字符串的形式）
     *
     * @param decimalNumber
     * @return binaryNum
     */
    fun getBinaryNumber(decimalNumber: Int): String {
        // Collects remainders of repeated division by 2, lowest bit first, then reverses them.
        // Example: 6 gives remainders 0, 1, 1, which reverse to "110". Zero or a negative input
        // returns an empty string.
        var decimalNumber = decimalNumber
        var remainder: Int
        val binaryNum = StringBuilder()
        while (decimalNumber > 0) {
            remainder = decimalNumber % 2
            decimalNumber /= 2
            binaryNum.append(remainder)
        }
        return binaryNum.reverse().toString()
    }

    override fun initData() {
        // Create mode fills eight empty rows at once. Edit mode leaves the list empty until the
        // load result arrives in initSubscribe.
        when (style) {
            1 -> {
                list.add(MotionTarget(getString(R.string.plan_name), ""))
                list.add(MotionTarget(getString(R.string.health_type), ""))
                list.add(MotionTarget(getString(R.string.do_project), ""))
                list.add(MotionTarget(getString(R.string.starting_time), ""))
                list.add(MotionTarget(getString(R.string.end_time), ""))
                list.add(MotionTarget(getString(R.string.plan_profile), ""))
                list.add(MotionTarget(getString(R.string.plan_objectives), ""))
                list.add(MotionTarget(getString(R.string.plan_details), ""))
                adapter?.setList(list)
            }
            2 -> {
                homeViewModel.planApiFindById(id.toInt())
            }
        }

    }

    override fun initSubscribe() {
        //得到计划详情
        homeViewModel.planApiFindByIdResult.observe(this) {
            // The error and success parts are handled separately, so an error toast does not stop
            // a success from being applied.
            val result = it ?: return@observe
            result.error?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }

            if (result.success != null) {
                val item = result.success
                planName = item.name
                planHealthType = HealthClassBean()
                planHealthType?.id = item.categoryType
                planHealthType?.name = item.categoryTitle
                // Dates are kept as numeric strings without "-", so the save path sends them
                // unchanged. The rows show them formatted as yyyy-MM-dd instead.
                planStartTime = item.startDate.toLong().toString()
                planEndTime = item.endDate.toLong().toString()
                planProfile = item.workRequire
                planAimList = item.planTargetVoList
                planDetails = PlanDetailBean()
                planDetails?.startTime = item.startTime
                planDetails?.endTime = item.endTime
                // A short week value is converted to a 7-character binary string, for example 5
                // becomes "101" and then "0000101". Longer values leave planDetails.week unset.
                if(item.week.length <7){
                    planDetails?.week = getBinaryNumber(item.week.toInt()).padStart(7, '0')
                }
                planDetails?.planDataVoList = item.planDataVoList
                list.add(MotionTarget(getString(R.string.plan_name), item.name))
                list.add(MotionTarget(getString(R.string.health_type), item.categoryTitle))
                if (item.motionName == null) {
                    list.add(MotionTarget(getString(R.string.do_project), ""))
                } else {
                    planDoProject = HealthClassBean()
                    planDoProject?.id = item.motionId
                    planDoProject?.name = item.motionName
                    list.add(MotionTarget(getString(R.string.do_project), item.motionName))
                }

                list.add(
                    MotionTarget(
                        getString(R.string.starting_time),
                        CalendarUtils.s2date("yyyy-MM-dd", item.startDate.toLong())
                    )
                )
                list.add(
                    MotionTarget(
                        getString(R.string.end_time),
                        CalendarUtils.s2date("yyyy-MM-dd", item.endDate.toLong())
                    )
                )
                list.add(MotionTarget(getString(R.string.plan_profile), item.workRequire))
                // Each target is joined as name + data + unit, followed by a full-width comma. The
                // final comma is then dropped, so a target named "Run" with data "5" and unit "km"
                // shows as "Run5km".
                if (item.planTargetVoList.isNotEmpty()) {
                    var s = ""
                    for (p in item.planTargetVoList) {
                        s += p.name + p.data + p.unit + "，"

                    }
                    list.add(MotionTarget(getString(R.string.plan_objectives), s.substring(0, s.length - 1)))
                } else {
                    list.add(MotionTarget(getString(R.string.plan_objectives), ""))
                }
                // The details row shows its own label as its value, since no summary text is
                // built.
                list.add(MotionTarget(getString(R.string.plan_details), getString(R.string.plan_details)))
                adapter?.setList(list)
            }
        }

        homeViewModel.planApiSaveResult.observe(this) {
            // Close the screen only on a successful save; an error just shows a toast and keeps
            // the form open.
            val result = it ?: return@observe
            result.error?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }

            if (result.success != null) {
                try {
                    // This is the no-argument Activity.finish, not the event subscriber below,
                    // which shares the name but takes a ParentEvent.
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

    }

    /**
     * EventBus handler for the values returned by the entry screens. Each event type updates one
     * field, then updates the row at its fixed index, but only if that row's label matches. This
     * guard protects against the list not yet being filled, for example while the edit-mode load
     * is still pending.
     */
    @Subscribe
    fun finish(event: ParentEvent) {
        when (event.type) {
            ParentEvent.PLAN_NAME -> {
                planName = "${event.`object`}"

                if (adapter?.getItem(0)?.name == getString(R.string.plan_name)) {
                    adapter?.getItem(0)?.data = "${event.`object`}"
                }

                adapter?.notifyItemChanged(0)
            }

            ParentEvent.PLAN_HEALTH_TYPE -> {
                planHealthType = event.`object` as HealthClassBean

                if (adapter?.getItem(1)?.name == getString(R.string.health_type)) {
                    // The row shows the health type's title, while the load path fills this row
                    // from categoryTitle.
                    adapter?.getItem(1)?.data = "${planHealthType?.title}"
                }

                adapter?.notifyItemChanged(1)
            }
            ParentEvent.PLAN_DO_PROJECT -> {
                planDoProject = event.`object` as HealthClassBean

                if (adapter?.getItem(2)?.name == getString(R.string.do_project)) {
                    adapter?.getItem(2)?.data = "${planDoProject?.name}"
                }

                adapter?.notifyItemChanged(2)
            }
            ParentEvent.PLAN_START_TIME -> {
                planStartTime = "${event.`object`}"

                if (adapter?.getItem(3)?.name == getString(R.string.starting_time)) {
                    adapter?.getItem(3)?.data = "${event.`object`}"
                }

                adapter?.notifyItemChanged(3)
            }
            ParentEvent.PLAN_END_TIME -> {
                planEndTime = "${event.`object`}"

                if (adapter?.getItem(4)?.name == getString(R.string.end_time)) {
                    adapter?.getItem(4)?.data = "${event.`object`}"
                }

                adapter?.notifyItemChanged(4)
            }
            ParentEvent.PLAN_PROFILE -> {
                planProfile = "${event.`object`}"

                if (adapter?.getItem(5)?.name == getString(R.string.plan_profile)) {
                    adapter?.getItem(5)?.data = "${event.`object`}"
                }

                adapter?.notifyItemChanged(5)
            }
            ParentEvent.PLAN_AIM -> {
                // The objectives text is rebuilt with the same join-and-trim used on load. An
                // empty list leaves an empty string, so the substring never runs on an empty
                // string.
                planAimList = event.`object` as ArrayList<MotionTarget>

                if (adapter?.getItem(6)?.name == getString(R.string.plan_objectives)) {
                    var data = ""
                    for (aim in planAimList) {
                        data += aim.name + aim.data + aim.unit + "，"
                    }
                    adapter?.getItem(6)?.data = if (data.isEmpty()) "" else data.substring(0, data.length - 1)

                }
                // Instead of notifying one row, the adapter is given the whole list again to
                // redraw every row.
                adapter?.setList(list)
            }
            ParentEvent.PLAN_DETAILS -> {
                // Replaces the details wholesale, including the week string that is converted from
                // binary on save.
                planDetails = event.`object` as PlanDetailBean
                if (adapter?.getItem(7)?.name == getString(R.string.plan_details)) {
                    adapter?.getItem(7)?.data = getString(R.string.plan_details)
                }
                adapter?.setList(list)
            }
        }

    }

}
