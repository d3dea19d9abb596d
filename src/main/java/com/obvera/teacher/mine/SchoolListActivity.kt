/*
 * Shows the teacher's schools in a pull-to-refresh list and lets them switch their default school
 * or apply to be an admin of one. Each load goes through homeViewModel.listMyUseSchool. It runs on
 * resume, on swipe, after a school switch and after the apply dialog closes, and its observed
 * result fills the adapter and stops the spinner. Row button taps call changeMyUseSchool or
 * setManagerTeacher. Their observed results either store a new token and reload, or show a prompt
 * dialog. initListener uses the lateinit adapter, so it depends on initView having run first.
 */
package com.obvera.teacher.mine

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.SchoolBean

class SchoolListActivity : BaseActivity() {

    /**
     * Created lazily on first use through the project factory; ViewModelProvider keeps returning
     * the same instance for this activity across configuration changes.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(this@SchoolListActivity)
        )[HomeViewModel::class.java]
    }
    /**
     * Assigned in initView; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SchoolListAdapter

    companion object {
        private const val TAG: String = "SchoolListActivity"

        /**
         * Starts the screen with no extras; everything it shows is fetched once it resumes.
         */
        fun start(context: Context) {
            val intent = Intent(context, SchoolListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_school_list
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this@SchoolListActivity, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.school_list)

        findViewById<RecyclerView>(R.id.school_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SchoolListAdapter()
        findViewById<RecyclerView>(R.id.school_list).adapter = adapter

        // The spinner starts visible and is cleared only when a non-null list result reaches the
        // observer in initSubscribe.
        findViewById<SwipeRefreshLayout>(R.id.school_list_swipe).isRefreshing = true
    }

    override fun onResume() {
        // Reloading on every resume means coming back from the contact web page also shows fresh
        // data.
        super.onResume()
        initData()
    }

    override fun initData() {
        homeViewModel.listMyUseSchool()
    }

    override fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.school_list_swipe).setOnRefreshListener {
            initData()
        }

        adapter.addChildClickViewIds(
            R.id.btn_set_default,
            R.id.btn_apply_admin
        )
        // position indexes the adapter's current list, so getItem returns the row whose button was
        // tapped.
        adapter.setOnItemChildClickListener { _, view, position ->
            val schoolBean: SchoolBean = adapter.getItem(position)
            when (view.id) {
                R.id.btn_set_default -> {
                    // The switch request sends the row's teacherId, not its schoolId; the outcome
                    // is handled by the changeMyUseSchoolResult observer.
                    homeViewModel.changeMyUseSchool(schoolBean.teacherId.toString())
                }
                R.id.btn_apply_admin -> {
                    // Only rows whose isManager is "1" send a request; taps on rows in any other
                    // state do nothing here.
                    if (schoolBean.isManager == "1") {
                        homeViewModel.setManagerTeacher(schoolBean.teacherId.toString())
                    }
                }
            }
        }
    }

    /**
     * Both buttons dismiss the dialog and reload the list, so the tapped row's admin label
     * updates; confirm also opens the contact web page first.
     */
    private fun showApplyDialog() {
        val applyDialog = PromptDialog(this)
        applyDialog.isShowCancel(true)
        applyDialog.setTitle(getString(R.string.apply_success))
        applyDialog.setContent(getString(R.string.apply_admin_success_prompt))
        applyDialog.setConfirmText(getString(R.string.contact_us))
        applyDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                applyDialog.dismiss()

                WebActivity.start(this@SchoolListActivity, "Contact_Us", getString(R.string.contact_us))
                initData()
            }

            override fun onCancel() {
                applyDialog.dismiss()
                initData()
            }
        })
        applyDialog.show()
    }

    override fun initSubscribe() {
        homeViewModel.listMyUseSchoolResult.observe(this@SchoolListActivity) {
            // A null result is ignored and leaves the spinner running.
            it ?: return@observe
            findViewById<SwipeRefreshLayout>(R.id.school_list_swipe).isRefreshing = false
            if (it.success != null) {
                // Remember the current default school
                for (schoolBean in it.success) {
                    // Stops at the first row flagged default; if no row is flagged, the previously
                    // stored name and id stay as they were.
                    if (schoolBean.isDefault) {
                        SpUtils.putNotSp("current_depName", schoolBean.schoolName)
                        SpUtils.putNotSp("current_depId", schoolBean.schoolId.toString())
                        break
                    }
                }
                // setList replaces the whole list, so repeated refreshes never append duplicate
                // rows.
                adapter.setList(it.success)
            }
        }

        homeViewModel.changeMyUseSchoolResult.observe(this@SchoolListActivity) {
            it ?: return@observe
            if (it.success != null) {
                val user = it.success
                // A null or blank token keeps the token already stored.
                if (!user.token.isNullOrBlank()) {
                    SpUtils.putSp("sp_token", user.token)
                }
                // Posted as a sticky event with code 40 so subscribers registered later still
                // receive it, then the list is reloaded to move the default highlight.
                BusUtils.postSticky(CommonEvent(40, null))
                initData()
            }
        }

        homeViewModel.setManagerTeacherResult.observe(this@SchoolListActivity) {
            it ?: return@observe
            if (it.success != null) {
                showApplyDialog()
            }
        }
    }
}
