/*
 * Lets the user pick one round value for a motion id and posts that choice on the event bus. The
 * motion id and the current value arrive as intent extras through start. initData asks the view
 * model for the round list, and initSubscribe turns each returned entry into a checkable row,
 * pre-checking the row equal to the incoming value. Taps move the single check mark, and confirm
 * posts the checked row and closes the screen.
 */
package com.obvera.teacher.home.exam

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
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.TestTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectIndexActivity : BaseActivity() {
    /**
     * This is read from the intent in init and is 0 when the extra is absent.
     */
    private var motionId = 0
    /**
     * This holds the previously chosen value, and an absent or null extra becomes an empty string.
     */
    private var value = ""
    private lateinit var adapter: BaseQuickAdapter<TestTypeBean, BaseViewHolder>
    private val motionRoundList = arrayListOf<TestTypeBean>()
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this))[HomeViewModel::class.java]
    }
    /**
     * Index into adapter.data of the checked row, or -1 when nothing has been checked yet.
     */
    private var currentCheckPosition = -1

    companion object {
        fun start(context: Context, motionId: Int, value: String?) {
            val intent = Intent(context, SelectIndexActivity::class.java)
            intent.putExtra("motionId", motionId)
            intent.putExtra("value", value)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_test_type
    }

    override fun init() {
        motionId = intent.getIntExtra("motionId", 0)
        value = intent.getStringExtra("value") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.e_index)
        findViewById<RecyclerView>(R.id.test_type_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SelectIndexAdapter(R.layout.adapter_physical_fitness_item)
        findViewById<RecyclerView>(R.id.test_type_list).adapter = adapter
    }

    override fun initData() {
        homeViewModel.getMotionRoundList(motionId)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (!isCheckData()) {
                Kit.showErrorToast(R.string.please_choose_the_type)
            } else {
                // isCheckData has found a checked row, and both paths that check a row also set
                // this index, so it points at that row.
                val bean: TestTypeBean = adapter.data[currentCheckPosition]
                // Subscribers to SELECT_EXAM_ROUND receive the chosen bean itself.
                BusUtils.post(TeacherEvent(TeacherEvent.SELECT_EXAM_ROUND, bean))
                finish()
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            currentCheckPosition = position
            // Every other row is cleared, so at most one row is checked. Tapping row 2 of 4 leaves
            // only index 2 true.
            for (i in 0 until adapter.data.size) {
                val result: TestTypeBean = adapter.data[i]
                result.isCheck = i == position
            }
            // The whole list is redrawn because both the old and the new checked rows change.
            adapter.notifyDataSetChanged()
        }
    }

    override fun initSubscribe() {
        homeViewModel.getMotionRoundListResult.observe(this) {
            if (it == null) {
                return@observe
            }
            // An error toast does not stop processing, so a success list in the same result is
            // still shown.
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            it.success?.let { list ->
                if (list.isNotEmpty()) {
                    motionRoundList.clear()
                    for (i in list.indices) {
                        val index = list[i]
                        val bean = TestTypeBean()
                        // Each entry is shown as its toString text, and that same text is compared
                        // with the incoming value. A value of "3" pre-checks the entry whose text
                        // is "3".
                        bean.value = index.toString()
                        bean.isCheck = TextUtils.equals(value, bean.value)
                        if (bean.isCheck) {
                            currentCheckPosition = i
                        }
                        motionRoundList.add(bean)
                    }
                    adapter.setList(motionRoundList)
                }
            }
        }
    }


    /**
     * This scans the adapter rows rather than relying on currentCheckPosition.
     */
    private fun isCheckData(): Boolean {
        for (result in adapter.data) {
            if (result.isCheck) {
                return true
            }
        }
        return false
    }
}
