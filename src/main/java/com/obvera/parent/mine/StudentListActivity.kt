/*
 * Shows a list of students in a pull-to-refresh list, and from it opens a student's profile, opens
 * DeviceActivity for a student, sets a default student, or goes to SelectSchoolActivity to add
 * one. Loading always runs through initData, which asks MineViewModel for the list; the observer
 * in initSubscribe stops the spinner and fills the adapter. A pull, a successful set-default call
 * and a REFRESH_STUDENT_LIST event all reload through initData. The adapter is created in
 * initView, so initView must run before initListener reads the lateinit field.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonui.login.SelectSchoolActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.device.DeviceActivity
import com.obvera.parent.mine.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_student_list.*
import org.greenrobot.eventbus.Subscribe

class StudentListActivity : BaseActivity() {
    private lateinit var adapter: StudentAdapter

    /**
     * Created on first use, so the ViewModel is built with this activity as owner only when
     * initData or initSubscribe first touches it.
     */
    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        ).get(MineViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_student_list
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.student_list)
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.add_black)

        student_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = StudentAdapter()
        student_list.adapter = adapter

        // Shows the spinner before the first request. Only the list observer clears it, once a
        // result arrives.
        student_swipe.isRefreshing = true
    }

    override fun initData() {
        mineViewModel.getStudentList()
    }

    override fun initListener() {
        baseMenuView.setOnClickListener {
            SelectSchoolActivity.start(this, "2")
        }

        student_swipe.setOnRefreshListener {
            initData()
        }

        // The adapter position is used to fetch the student, so a tap opens the profile of the row
        // as it is currently bound.
        adapter.setOnItemClickListener { _, _, position ->
            val student = adapter.getItem(position)
            StudentProfileActivity.start(this, student)
        }

        // Only views registered here are passed to the child click listener below, so new buttons
        // must be added to this call too.
        adapter.addChildClickViewIds(R.id.btn_view_device, R.id.btn_view_set_default)
        adapter.setOnItemChildClickListener { _, view, position ->
            val student = adapter.getItem(position)

            when (view.id) {
                R.id.btn_view_set_default -> {
                    // A null student or id sends an empty string, not null.
                    mineViewModel.setDefaultStudent(student?.id ?: "")
                }

                R.id.btn_view_device -> {
                    // The id is parsed with toInt, so it must be decimal integer text or the tap
                    // throws NumberFormatException.
                    DeviceActivity.start(
                        this,
                        0,
                        student.id.toInt(),
                        "",
                        -1
                    )
                }
            }
        }
    }

    override fun initSubscribe() {
        mineViewModel.getStudentListResult.observe(this, Observer {
            val getStudentListResult = it ?: return@Observer

            // Runs before the error and success checks, so the spinner stops whether the request
            // succeeded or failed.
            student_swipe.isRefreshing = false

            if (getStudentListResult.error != null) {
            }

            getStudentListResult.success?.let {
                // Replaces the whole list rather than appending, so a reload never duplicates
                // rows.
                adapter.setList(it)
            }
        })

        mineViewModel.setDefaultStudentResult.observe(this, Observer {
            val setDefaultStudentResult = it ?: return@Observer

            if (setDefaultStudentResult.error != null) {
                Kit.showErrorToast(setDefaultStudentResult.error)
            }

            if (setDefaultStudentResult.success != null) {
                // Reloads after a successful change so the list reflects the new default. A
                // failure only shows a toast and leaves the list as it was.
                initData()
            }
        })
    }

    /**
     * Reacts to CommonEvent posts; any type other than REFRESH_STUDENT_LIST is ignored.
     */
    @Subscribe
    fun refresh(commonEvent: CommonEvent) {
        if (commonEvent.type == CommonEvent.REFRESH_STUDENT_LIST) {
            initData()
        }
    }

    companion object {
        private const val TAG = "StudentListActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, StudentListActivity::class.java))
        }
    }
}
