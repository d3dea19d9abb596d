/*
 * Lets the user pick one exam type from a list fetched through HomeViewModel and broadcasts the
 * pick on the event bus instead of returning a result. When the list arrives in initSubscribe's
 * observer, the value passed to start marks the matching entry as preselected, and item taps then
 * move a single check mark. currentCheckPosition and the beans' isCheck flags are the shared
 * selection state; the observer and the click handler keep them aligned. The confirm button needs
 * at least one flag set before it posts the bean at that position and finishes.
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
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.psychologicaltest.TestTypeAdapter
import com.obvera.teacher.home.viewmodel.HomeViewModel

/**
 * 考试类型
 */
class ExamTypeActivity : BaseActivity() {

    /**
     * Value of the type the caller already has; it is compared with each bean's value to preselect
     * it, and it is empty when the extra is missing.
     */
    private var value: String = ""

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(this)
        )[HomeViewModel::class.java]
    }

    private lateinit var adapter: TestTypeAdapter

    /**
     * Index of the checked row, -1 until a tap or a preselected match sets it; confirm reads the
     * bean at this index.
     */
    private var currentCheckPosition = -1

    companion object {
        private val TAG = ExamTypeActivity::class.java.simpleName

        /**
         * 跳转到 ExamTypeActivity
         */
        fun start(context: Context, value: String) {
            val intent = Intent(context, ExamTypeActivity::class.java)
            intent.putExtra("value", value)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_test_type
    }

    override fun init() {
        value = intent.getStringExtra("value").orEmpty()
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.exam_type)
        findViewById<RecyclerView>(R.id.test_type_list).apply {
            layoutManager = LinearLayoutManager(this@ExamTypeActivity, LinearLayoutManager.VERTICAL, false)
        }
        adapter = TestTypeAdapter()
        findViewById<RecyclerView>(R.id.test_type_list).adapter = adapter
    }

    override fun initData() {
        // The fetched list arrives through getTestTypeListResult, which is observed in
        // initSubscribe.
        homeViewModel.getTestTypeList("examType")
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (isCheckData()) {
                BusUtils.post(
                    TeacherEvent(
                        TeacherEvent.SELECT_EXAM_TYPE,
                        adapter.data[currentCheckPosition]
                    )
                )
                finish()
            } else {
                Kit.showErrorToast(R.string.please_choose_the_type)
            }
        }
        // Keeps exactly one flag true: with three rows, tapping position 1 leaves the flags false,
        // true, false, and the full refresh redraws every row's check state.
        adapter.setOnItemClickListener { _, _, position ->
            currentCheckPosition = position
            val size = adapter.data.size
            for (index in 0 until size) {
                adapter.data[index].isCheck = index == position
            }
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * True when any bean is checked; an empty list returns false.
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
        homeViewModel.getTestTypeListResult.observe(this) {
            if (it == null) {
                return@observe
            }
            it.error?.let { e -> Kit.showErrorToast(e) }
            val list = it.success
            if (list != null) {
                list.forEachIndexed { index, testTypeBean ->
                    testTypeBean.type = 1
                    // Preselects the entry whose value equals the one passed in; if none matches,
                    // no flag is set and currentCheckPosition keeps its old value.
                    testTypeBean.isCheck = TextUtils.equals(value, testTypeBean.value)
                    if (testTypeBean.isCheck) {
                        currentCheckPosition = index
                    }
                }
                adapter.setList(list)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
