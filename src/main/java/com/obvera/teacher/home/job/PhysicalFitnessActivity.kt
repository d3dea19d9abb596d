/*
 * Shows a single-choice list of fitness items loaded for the department id stored under
 * "current_depId", and posts the chosen bean as a SELECT_PHYSICAL_FITNESS TeacherEvent before
 * closing. The BaseActivity hooks read the launch extras, build the list, request data, wire
 * clicks and observe the view model result. The click handlers and the observer use the adapter
 * created in initView, so they need it to have run first. Selection is kept in each bean's isCheck
 * flag together with currentCheckPosition, and both the item click handler and the preselection
 * after loading keep the two in step.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel

/**
 * 体能项目列表
 */
class PhysicalFitnessActivity : BaseActivity() {

    /**
     * Assigned in initView; any listener or observer that reaches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PhysicalFitnessAdapter
    private var type = 0 //3 显示项目类别标题
    /**
     * Index of the checked row in adapter.data, -1 until a click or a preselection match; the
     * confirm handler reads it only after isCheckData has found a checked row.
     */
    private var currentCheckPosition = -1
    /**
     * Id of the item to preselect, taken from the "value" extra; it is empty when the extra is
     * absent.
     */
    private var value: String = ""

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this, TeacherViewModelFactory(this)
        )[HomeViewModel::class.java]
    }

    companion object {
        private const val TAG = "PhysicalFitnessActivity"

        /**
         * The keys "value" and "type" must match the ones read in init; a type of 3 titles the
         * screen as item category, and any other value titles it as physical fitness.
         */
        fun start(context: Context, value: String?, type: Int) {
            val intent = Intent(context, PhysicalFitnessActivity::class.java)
            intent.putExtra("value", value)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_physical_fitness
    }

    override fun init() {
        value = intent.getStringExtra("value") ?: ""
        type = intent.getIntExtra("type", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        if (type == 3) {
            titleTv.text = getString(R.string.item_category)
        } else {
            titleTv.text = getString(R.string.physical_fitness)
        }
        findViewById<RecyclerView>(R.id.physical_fitness_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = PhysicalFitnessAdapter()
        findViewById<RecyclerView>(R.id.physical_fitness_list).adapter = adapter
    }

    override fun initData() {
        // A null department id is sent to the request as an empty string.
        val current_depId = SpUtils.getStringNotSp("current_depId")
        homeViewModel.getSportsList(current_depId ?: "")
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (isCheckData()) {
                val bean = adapter.data[currentCheckPosition]
                BusUtils.post(TeacherEvent(TeacherEvent.SELECT_PHYSICAL_FITNESS, bean))
                finish()
            } else {
                Kit.showErrorToast(R.string.please_select_an_item)
            }
        }

        // Single choice: clicking row 2 of 4 sets isCheck to false, false, true, false and records
        // position 2; on an empty list the range is 0..-1 and the loop does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            currentCheckPosition = position
            for (i in 0..adapter.data.size - 1) {
                adapter.data[i].isCheck = i == position
            }
            // Rebinds every row so convert redraws all check images, not just the clicked one.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns true at the first checked bean, and false for an empty list or when nothing is
     * checked.
     */
    private fun isCheckData(): Boolean {
        adapter.data.forEach {
            if (it.isCheck) {
                return true
            }
        }
        return false
    }

    override fun initSubscribe() {
        homeViewModel.getSportsListResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            val data = it.success
            // Only a success payload is used: setList replaces the contents, then the bean whose
            // id equals value is checked and its index stored, so reopening with the previous id
            // shows it selected; with no match no row is checked and confirm still asks for a
            // choice.
            data?.let { it ->
                adapter.setList(it)
                adapter.data.forEach {
                    if (value == it.id) {
                        currentCheckPosition = adapter.data.indexOf(it)
                        it.isCheck = true
                    } else {
                        it.isCheck = false
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }
}
