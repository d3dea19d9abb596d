/*
 * Edits one exercise entry of a plan: a sport project picked from a drop-down, that project's
 * motion targets, and a duration picked on a wheel screen. With an id above zero it edits a stored
 * sub plan: it requests the sub plan and the sports list together, then saves or deletes through
 * the view models. Otherwise it edits the PlanDetailExerciseBean passed in and reports changes
 * back through bus events. The rows are a MotionTarget list that is rebuilt whenever a project's
 * targets arrive, and the confirm button reads them back into planDetailExerciseBean. Time picks
 * come back as CommonEvent bus events and are written into whichever value field was tapped last.
 */
package com.obvera.parent.home.myplan

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonui.view.CycleWheelActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.expert.AddResultActivity
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.ChildPlanBean
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.PlanDetailExerciseBean
import kotlinx.android.synthetic.main.activity_expert_add.*
import org.greenrobot.eventbus.Subscribe

class AddExerciseActivity : BaseActivity() {
    /**
     * Value field of the row tapped most recently. The click listeners set it and refreshData
     * writes into it, so a time event that arrives before any tap would reach this lateinit before
     * it is set.
     */
    lateinit var etValue: EditText
    /**
     * Sub plan loaded from the server when id is above zero, and null otherwise. While it is set,
     * the target rebuild uses its saved targets and duration.
     */
    var selectedBean: ChildPlanBean? = null
    private var adapter:ExerciseAdapter? = null
    private lateinit var confirmBtn:Button
    /**
     * Position last chosen in the drop-down. The choices are built in listSportProject order, so
     * the same position also indexes that list.
     */
    private var selectProjectIndex = -1
    /**
     * Rows shown by the adapter: the sport-project row first, then the targets, then the duration
     * row once targets have loaded.
     */
    private var list = ArrayList<MotionTarget>()
    /**
     * Projects offered in the drop-down. Each non-empty sports list result replaces them.
     */
    private var listSportProject = ArrayList<HealthClassBean>()
    /**
     * Project currently chosen. On confirm its id becomes the entry's targetId.
     */
    var selectedProjectBean: HealthClassBean? = null
    /**
     * Server sub plan id. The default -1, or any value of zero or less, selects the local-entry
     * path in every branch below.
     */
    var id:Int = -1
    /**
     * Last picked hours, minutes and seconds as text. They are "0" until a pick or a loaded
     * duration sets them, and they are handed back to the wheel as its starting values.
     */
    var lastHours = "0"
    var lastMinutes = "0"
    var lastSeconds = "0"

    /**
     * Each view model is created on first use with this activity as owner, so the provider returns
     * the same instance for the activity's lifetime.
     */
    private val homeViewModel: HomeViewModel by lazy {
        val factory = ParentViewModelFactory(this)
        ViewModelProvider(this, factory).get(HomeViewModel::class.java)
    }

    private val personalViewModel: PersonalViewModel by lazy {
        val factory = ViewModelFactory(this)
        ViewModelProvider(this, factory).get(PersonalViewModel::class.java)
    }

    private val mineViewModel: MineViewModel by lazy {
        val factory = ParentViewModelFactory(this)
        ViewModelProvider(this, factory).get(MineViewModel::class.java)
    }

    /**
     * Entry being edited. It is never null because init replaces it only with a non-null extra.
     */
    var planDetailExerciseBean = PlanDetailExerciseBean()

    companion object {
        // Pass an id above zero to edit a stored sub plan, or a dataBean with a non-blank localId
        // to edit an entry not yet stored; with neither, the screen opens as an empty add form.
        fun start(context: Context, id:Int = -1, dataBean: PlanDetailExerciseBean? = null) {
            var intent = Intent(context, AddExerciseActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("dataBean", dataBean)
            context.startActivity(intent)
        }

        private const val TAG = "AddExerciseActivity"
        // Latest screen, set in initView. onDestroy clears it only while it still points at this
        // screen, so destroying an older screen does not wipe a newer one's reference.
        var instance: AddExerciseActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_add
    }

    override fun init() {
        id = intent.getIntExtra("id", -1)
        // The extra is cast only when present, so without a dataBean the default empty bean stays
        // in place.
        if(intent.getSerializableExtra("dataBean") != null) {
            planDetailExerciseBean = intent.getSerializableExtra("dataBean") as PlanDetailExerciseBean

        }
    }

    override fun initView() {
        instance = this

        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        // The delete icon shows for a stored sub plan or for a local entry that already has a
        // localId; a fresh add shows none.
        if(id > 0) {
            baseMenuView.visibility = View.VISIBLE
            menuImg.setImageResource(R.drawable.bin)
        } else {
            if(planDetailExerciseBean != null && planDetailExerciseBean!!.localId.isNotBlank()) {
                baseMenuView.visibility = View.VISIBLE
                menuImg.setImageResource(R.drawable.bin)
            }
        }

        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        new_expert_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        adapter = ExerciseAdapter()
        new_expert_list.adapter = adapter

        if(id > 0) {
            titleTv.text = getString(R.string.child_plan_detail)
        } else {
            titleTv.text = getString(R.string.add_exercise_plan)
        }

        // The confirm button sits in the adapter footer. confirmBtn is lateinit, so this inflation
        // must happen before initListener sets its click handler.
        var footerView = layoutInflater.inflate(R.layout.expert_footer_layout, null)
        confirmBtn = footerView.findViewById(R.id.btn_confirm)
        confirmBtn.text = getString(R.string.confirm)
        adapter?.addFooterView(footerView)
    }

    override fun initData() {
        // Starts with only the project row showing a "please select" hint. Target and duration
        // rows appear only once a project's targets arrive.
        list.add(MotionTarget(getString(R.string.sport_project),getString(R.string.please_select) + getString(R.string.sport_project)))
        adapter?.setList(list)
        // The sports list observer dismisses this loading dialog on both success and error.
        RequestDialog.show(this)
        // School id comes from shared preferences, with an empty string when none is stored.
        homeViewModel.getSportsList(SpUtils.getStringSp("sp_default_student_school_id")?:"")

        if(id > 0) {
            homeViewModel.planApiGetSubPlan(id)
        }

        // For a local entry the saved name is shown in the project row. No project is matched
        // here, so selectedProjectBean stays null and confirm keeps the passed-in targetId unless
        // a new project is picked.
        if(planDetailExerciseBean?.entryName != null && planDetailExerciseBean!!.entryName.isNotBlank()) {
            list[0].data = planDetailExerciseBean.entryName
        }
    }

    override fun initListener() {
        // Registering et_value as a child click routes taps on the field itself as well as on the
        // row. Both listeners pick the action by the row's label in the same way.
        adapter?.addChildClickViewIds(R.id.et_value)
        adapter?.setOnItemChildClickListener { _, view, position ->
            var bean = adapter?.getItem(position)
            // The tapped row is on screen, so the layout manager holds its view at this position.
            var rootLayout = new_expert_list.layoutManager!!.findViewByPosition(position)!!.findViewById<LinearLayout>(R.id.ll_parent)
            // Keeps the tapped field so that later picker events write into it.
            etValue = new_expert_list.layoutManager!!.findViewByPosition(position)!!.findViewById(R.id.et_value)
            val name = bean?.name
            if(view.id == R.id.et_value) {
                if(name == getString(R.string.sport_project)) {
                    showDropDown(rootLayout, etValue, etValue.text.toString())
                } else if(name == getString(R.string.duration)) {
                    initTimePicker()
                }
            }
        }

        // Row taps do the same routing as field taps: the project row opens the drop-down and the
        // duration row opens the wheel.
        adapter?.setOnItemClickListener { _, view, position ->
            var bean = adapter?.getItem(position)
            var rootLayout = new_expert_list.layoutManager!!.findViewByPosition(position)!!.findViewById<LinearLayout>(R.id.ll_parent)
            etValue = new_expert_list.layoutManager!!.findViewByPosition(position)!!.findViewById(R.id.et_value)
            val name = bean?.name
            if(name == getString(R.string.sport_project)) {
                showDropDown(rootLayout, etValue, etValue.text.toString())
            } else if(name == getString(R.string.duration)) {
                initTimePicker()
            }
        }

        confirmBtn.setOnClickListener {
            try {
                // With no project chosen, the existing targetId is kept.
                selectedProjectBean?.id?.let { planDetailExerciseBean.targetId = it.toString() }
                // Clearing first keeps repeated confirm presses from adding the same targets
                // twice.
                if(planDetailExerciseBean.planTargetVoList != null && planDetailExerciseBean.planTargetVoList.isNotEmpty()) {
                    planDetailExerciseBean.planTargetVoList.clear()
                }
                for(index in 0 until adapter?.data!!.size) {
                    // A row scrolled off screen has no view; it shows its bean's name and data.
                    var row = new_expert_list.layoutManager!!.findViewByPosition(index)
                    var nameView = row?.findViewById<TextView>(R.id.tv_name)
                    var contentView = row?.findViewById<EditText>(R.id.et_value)

                    val name = nameView?.text ?: adapter?.getItem(index)?.name
                    val content = contentView?.text?.toString() ?: adapter?.getItem(index)?.data ?: ""
                    // Rows are told apart by label text, so the project row's content becomes
                    // entryName and the duration row's becomes duration.
                    if(name == getString(R.string.sport_project)) {
                        planDetailExerciseBean.entryName = content
                    }else if(name == getString(R.string.duration)) {
                        planDetailExerciseBean.duration = content
                    } else {
                        // Every other row is a target: its text goes into data and its own id, as
                        // text, becomes targetId, so an id of 7 gives "7".
                        var bean = adapter?.getItem(index)
                        bean?.data = content
                        bean?.targetId = bean?.id.toString()
                        bean?.let { it1 -> planDetailExerciseBean.planTargetVoList.add(it1) }
                    }
                }
                // A stored plan is saved through the view model and the screen closes only when
                // the save succeeds. A local entry is posted on the bus and the screen closes at
                // once.
                if(id > 0) {
                    // The duration text goes through CalendarUtils.hms2ms and is sent as a string,
                    // alongside the entry name, the plan id and the collected targets.
                    homeViewModel.planApiSaveSubPlan(CalendarUtils.hms2ms(planDetailExerciseBean.duration).toString(),
                        planDetailExerciseBean.entryName,
                        id.toString(),
                    planDetailExerciseBean.planTargetVoList)
                } else {
                    BusUtils.post(ParentEvent(ParentEvent.PLAN_DETAILS_EXERCISE, planDetailExerciseBean))
                    finish()
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }

        baseMenuView?.setOnClickListener {
            // A stored plan is deleted on the server after confirmation. The screen closes in the
            // delete result observer, not here.
            if(id > 0) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.hint))
                builder.setMessage(getString(R.string.confirm_delete))

                builder.setPositiveButton(getString(R.string.confirm)) { dialog, which ->
                    mineViewModel.deletePlanData(id.toString())
                }

                builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.dismiss()
                }

                val alertDialog = builder.create()
                alertDialog.show()
            } else if(planDetailExerciseBean != null && planDetailExerciseBean!!.localId.isNotBlank()){
                var dialog = PromptDialog(this)
                dialog.setTitle(getString(R.string.hint))
                dialog.setContent(getString(R.string.confirm_delete))
                dialog.isShowCancel(true)
                dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        BusUtils.post(ParentEvent(ParentEvent.DELETE_PLAN_DETAILS_EXERCISE, planDetailExerciseBean.localId))
                        finish()
                    }

                    override fun onCancel() {
                    }
                })
                dialog.show()
            }
        }
    }

    private fun initTimePicker() {
        // Current values are passed so the wheel opens at the previous pick. Results come back
        // through refreshData.
        CycleWheelActivity.start(this, lastHours, lastMinutes, lastSeconds)
    }

    private fun showDropDown(anchorView: View?, editText: EditText, text: String) {
        // Each label prefers the title, then the name, else stays empty.
        val choiceList = ArrayList<DropDownBean>()
        for (i in 0 until listSportProject.size) {
            var item = ""
            if (listSportProject[i].title.isNotBlank()) item = listSportProject[i].title
            else if (listSportProject[i].name.isNotBlank()) item = listSportProject[i].name
            val bean = DropDownBean(item)
            choiceList.add(bean)
        }

        val dropDownWindow =
            DropDownWindow(this, anchorView, choiceList, text) { position: Int ->
                run {
                    selectProjectIndex = position
                    editText.setText(
                        if (listSportProject[selectProjectIndex].title.isNotBlank())
                            listSportProject[selectProjectIndex].title
                        else if (listSportProject[selectProjectIndex].name.isNotBlank()) listSportProject[selectProjectIndex].name else ""
                    )
                    selectedProjectBean = listSportProject[selectProjectIndex]
                    // Picking a project fetches its targets. The result replaces every row, so
                    // values typed into the previous target rows are dropped.
                    selectedProjectBean?.id?.let { homeViewModel.getMotionTargetList(it) }
                }
            }
    }

    override fun initSubscribe() {
        // An error or a success payload each opens AddResultActivity with that message.
        personalViewModel.applyExpertResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error -> AddResultActivity.start(this, 1, error, 1) }
            if (it.success != null) {
                try {
                    AddResultActivity.start(this, 0, it.success,1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        homeViewModel.getSportsListResult.observe(this) {
            if (it == null) return@observe
            // The dialog is dismissed either way. An empty successful list leaves listSportProject
            // unchanged.
            if (it.error != null) RequestDialog.dismiss()
            if (it.success != null) {
                var menuList = it.success
                RequestDialog.dismiss()
                if(menuList.isNotEmpty()) {
                    listSportProject.clear()
                    listSportProject.addAll(menuList)
                    // A sub plan that loaded first is matched now, so its targets load either way.
                    if (selectedBean != null) setEditData(selectedBean)
                }
            }
        }

        // Rows are rebuilt only for a non-empty target list; an empty success keeps the current
        // rows.
        homeViewModel.getMotionTargetListResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error -> Toast.makeText(this, error, Toast.LENGTH_SHORT).show() }
            if (it.success != null) {
                var projectItem = it.success
                if(projectItem.isNotEmpty()) {
                    list.clear()
                    if(selectedProjectBean != null) {
                        // The project row shows the chosen project's name, or the placeholder hint
                        // when none is chosen.
                        selectedProjectBean?.name?.let { name ->
                            list.add(MotionTarget(getString(R.string.sport_project),
                                name
                            ))
                        }
                    }else {
                        list.add(MotionTarget(getString(R.string.sport_project),getString(R.string.please_select) + getString(R.string.sport_project)))
                    }

                    try {
                        // Targets saved with the loaded sub plan win over the project's defaults
                        // while its project is still chosen, so values entered earlier are shown again.
                        if(selectedBean != null) {
                            if(selectedBean?.targetList != null && selectedBean?.targetList!!.isNotEmpty()
                                && selectedProjectBean?.id == selectedBean?.dataDo?.targetId) {
                                list.addAll(selectedBean?.targetList!!)
                            }else {
                                list.addAll(projectItem)
                            }
                        } else {
                            list.addAll(projectItem)
                        }

                        // With no loaded sub plan, the duration row starts empty and the last
                        // picked values stay as they are.
                        var timeString = ""
                        if(selectedBean != null) {
                            timeString = selectedBean?.dataDo?.duration?.let { duration ->
                                CalendarUtils.ms2hms(duration.toLong(),
                                    getString(R.string.hour),
                                    getString(R.string.minute),
                                    getString(R.string.second)
                                )
                            }.toString()

                            var timeHour = getString(R.string.hour)
                            var timeMinute = getString(R.string.minute)
                            var timeSecond = getString(R.string.second)

                            // With hour, minute and second labels h, m and s, "1h30m5s" splits
                            // into hours "1", minutes "30" and seconds "5". If a label is missing,
                            // an index throws and the catch skips adding the duration row, but the
                            // list is still shown below.
                            var hours = timeString.split(timeHour)[0]
                            lastHours = hours
                            var minutes = timeString.split(timeHour)[1].split(timeMinute)[0]
                            lastMinutes = minutes
                            var seconds = timeString.split(timeHour)[1].split(timeMinute)[1].split(timeSecond)[0]
                            lastSeconds = seconds
                        }
                        list.add(MotionTarget(getString(R.string.duration),timeString))
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }

                    // Runs even after a caught exception, showing whatever rows were added.
                    adapter?.setList(list)
                }
            }
        }

        homeViewModel.planApiGetSubPlanResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error -> Toast.makeText(this, error, Toast.LENGTH_SHORT).show() }
            if (it.success != null) {
                var childPlanBean = it.success
                try {
                    // The project row, selectedBean and the target fetch are set only when the
                    // entry name is non-blank; otherwise the form stays as a new entry.
                    if(!childPlanBean!!.dataDo.entryName.isNullOrBlank()) {
                        list[0].data = childPlanBean!!.dataDo.entryName
                        adapter?.notifyDataSetChanged()
                        // selectedBean is set before the target fetch so the target-list rebuild
                        // uses the saved targets and duration.
                        selectedBean = childPlanBean
                        setEditData(childPlanBean)
                    }
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }

        homeViewModel.planApiSaveSubPlanResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error -> Toast.makeText(this, error, Toast.LENGTH_SHORT).show() }
            if (it.success != null) {
                try {
                    // Success shows a toast and closes the screen. An error only toasts, so the
                    // form stays open for another try.
                    Kit.showSuccessToast(getString(R.string.successful_operation))
                    finish()
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }

        mineViewModel.deletePlanDataResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error -> Toast.makeText(this, error, Toast.LENGTH_SHORT).show() }
            if (it.success != null) {
                var delete = it.success
                // The success payload itself is the toast text.
                Kit.showSuccessToast(delete)
                finish()
            }
        }

    }

    /**
     * This matches the plan's targetId against projects already loaded. If the sports list has not
     * arrived yet, nothing matches here and the sports list's answer calls this again.
     */
    private fun setEditData(bean: ChildPlanBean?) {
        try {
            for(i in listSportProject.indices) {
                if(listSportProject[i].id == bean!!.dataDo.targetId) {
                    selectedProjectBean = listSportProject[i]
                    listSportProject[i].id?.let { homeViewModel.getMotionTargetList(it) }
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives time picks from the wheel screen and also updates the stored last values. HOUR
     * clears the field before writing, while MINUTE and SECOND append, so picks of 2, 15 and 0 in
     * that order with labels h, m and s give "2h15m0s".
     */
    @Subscribe
    fun refreshData(event: CommonEvent) {
        when (event.type) {
            CommonEvent.HOUR ->{
                lastHours = event.`object`.toString()
                // Clearing first keeps an earlier duration from being prefixed to the new one.
                etValue.setText("")
                etValue.setText(etValue.text.toString() + event.`object` + getString(com.obvera.commonui.R.string.hour))
            }
            CommonEvent.MINUTE ->{
                lastMinutes  = event.`object`.toString()
                etValue.setText(etValue.text.toString() + event.`object` + getString(com.obvera.commonui.R.string.minute))
            }
            CommonEvent.SECOND ->{
                lastSeconds  = event.`object`.toString()
                etValue.setText(etValue.text.toString() + event.`object` + getString(com.obvera.commonui.R.string.second))
            }
        }
    }
}
