/*
 * Shows a student's family phone numbers in a pull-to-refresh list and opens
 * AddFamilyNumberActivity to add or edit one. The student id comes from an intent extra, is read
 * in init, and is used for every list request made through MineViewModel. Results arrive through
 * getFamilyNumberListResult. Each result stops the refresh spinner, shows any error and replaces
 * the adapter's data. Pull-to-refresh and a REFRESH_FAMILY_NUMBER_LIST event both reload by
 * calling initData again. The adapter is created in initView, so initListener and the observer
 * need initView to have run first.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.mine.viewmodel.MineViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_family_number.*
import org.greenrobot.eventbus.Subscribe

/**
 * 描述：编辑家庭号码
 */
class FamilyNumberActivity : BaseActivity() {
    // 学生
    private var studentId = ""

    private val mineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        ).get(MineViewModel::class.java)
    }

    private lateinit var adapter: FamilyNumberAdapter

    override fun setLayoutViewId(): Int {
        return R.layout.activity_family_number
    }

    override fun init() {
        // The double-bang throws if the extra is missing; start always puts it, but the value can
        // still be an empty string.
        studentId = intent.getStringExtra("studentId")!!
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.family_number_management)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        number_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = FamilyNumberAdapter()
        number_list.adapter = adapter
        // Inflated with no parent and added as a header, so it sits above the number rows.
        val headerView = layoutInflater.inflate(R.layout.family_number_header_layout, null)
        adapter.addHeaderView(headerView)

        // Only the result observer turns this off, so the spinner stays on until a list result
        // arrives.
        number_swipe.isRefreshing = true
    }

    override fun initData() {
        // A blank id sends no request.
        if (studentId.isNotBlank()) {
            mineViewModel.getFamilyNumberList(studentId)
        }
    }

    override fun initListener() {
        // 下拉刷新
        number_swipe.setOnRefreshListener {
            initData()
        }
        btn_add_member.setOnClickListener {
            // 新增号码
            AddFamilyNumberActivity.start(this, null, studentId)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            AddFamilyNumberActivity.start(this, item, studentId)
        }
    }

    override fun initSubscribe() {
        mineViewModel.getFamilyNumberListResult.observe(this) {
            if (it == null) {
                return@observe
            }
            number_swipe.isRefreshing = false
            if (it.error != null) {
                val error: Any? = it.error
                Toast.makeText(
                    this,
                    if (error is Int) getString(error) else error.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            }
            if (it.success != null) {
                adapter.setList(it.success)
            }
        }
    }

    @Subscribe
    fun refresh(event: ParentEvent) {
        when (event.type) {
            ParentEvent.REFRESH_FAMILY_NUMBER_LIST -> {
                initData()
            }
        }
    }

    companion object {
        private const val TAG = "FamilyNumberActivity"

        fun start(context: Context, studentId: String) {
            val intent = Intent(context, FamilyNumberActivity::class.java)
            intent.putExtra("studentId", studentId)
            context.startActivity(intent)
        }
    }
}
