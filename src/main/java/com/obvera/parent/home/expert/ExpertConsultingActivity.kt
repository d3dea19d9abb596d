/*
 * Shows a paged, pull-to-refresh list of experts, filtered by name, job, department (held in
 * position) and sort order. Every load, whether first or more, starts with
 * homeViewModel.checkShowMoney. Its observer saves the price flag and only then requests the
 * expert page with the current filters. Pages are appended into the shared list field: refreshData
 * clears it, pageNo tracks the page, and a failed load rolls pageNo back. The filter dropdowns
 * fetch their options through personalViewModel, and nowSelect tells the shared result observer
 * which filter is being edited.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.ExpertProfileBean
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.dialog.SelectTypeWindow
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.common.CommonWebActivity
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.ExpertBean
import kotlinx.android.synthetic.main.activity_expert_consulting.*

class ExpertConsultingActivity : BaseActivity() {
    private var adapter: ExpertListAdapter? = null
    // True while the pending request is a load-more page; it decides whether a failure rolls
    // pageNo back or refills list from the rows already shown.
    private var isLoadMore = false
    // Index of the chosen sort option, sent to expertGetList as a string; 0 is the default entry
    // placed ahead of the fetched options.
    private var multipleIndex = 0
    // Last index picked in any of the three dropdowns, shared among them and passed to the next
    // SelectTypeWindow.
    private var selectIndex = 0
    private var pageNo = 1
    // Which dropdown is open: 1 job, 2 department, 3 sort. The single getTestTypeList observer
    // reads it to pick the view, the labels and the field to update.
    private var nowSelect = 1
    // Filter values sent with each list request; empty means no filter, and clearSearchPara resets
    // them together.
    private var expertName : String = ""
    private var position: String = ""
    private var job: String = ""
    // Rows accumulated across pages; each new page is appended and the whole list is handed to the
    // adapter.
    private var list = ArrayList<ExpertBean>()
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this))[HomeViewModel::class.java]
    }
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }
    // Result of checkShowMoney, copied onto every row so the adapter can hide prices.
    private var isShowMoney = true
    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_consulting
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.person_diamonds_green)
        titleTv.text = getString(R.string.expert_consulting)
        rv_expert.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ExpertListAdapter()
        rv_expert.adapter = adapter
        // Shows the spinner before the first load; the list observers turn it off.
        swipe_expert.isRefreshing = true
    }

    // The list request is sent only from the checkShowMoney observer, so this alone fetches page
    // pageNo with the current filters.
    override fun initData() {
        homeViewModel.checkShowMoney()

    }

    // Successful pages are appended, so the list must be emptied and paging reset before page 1 is
    // requested again.
    private fun refreshData() {
        isLoadMore = false
        pageNo = 1
        list?.clear()
        initData()
    }

    override fun initListener() {
        // A search first clears every filter, so a typed name replaces job, department and sort
        // rather than combining with them; an empty query reloads unfiltered. Returning false
        // leaves the event unconsumed.
        search_et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val s = search_et.text.toString().trim()
                clearSearchPara()
                if (!TextUtils.isEmpty(s)) {
                    expertName = s
                }
                refreshData()
            }
            return@setOnEditorActionListener false
        }
        swipe_expert.setOnRefreshListener {
            refreshData()
        }
        // pageNo is raised before the request; the observers lower it again if the load fails.
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            isLoadMore = true
            pageNo++
            initData()
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = this.adapter?.getItem(position)
            item?.let {
                CommonWebActivity.start(this, "", "", 2, item.id.toString(), 0, "", 0, "", item.consultMoney)
            }
        }
        // Shows a request dialog that the checkMyApply observer dismisses on both success and
        // error.
        baseMenuView.setOnClickListener {
            RequestDialog.show(this)
            personalViewModel.checkMyApply()
        }
        cv_order.setOnClickListener {
            OrderListActivity.start(this)
        }
        cv_record.setOnClickListener {
            RecordListActivity.start(this)
        }
        // Each filter label records which dropdown it opens, then fetches that dropdown's options
        // by key.
        tv_job.setOnClickListener {
            nowSelect = 1
            personalViewModel.getTestTypeList("expertJob")
        }
        tv_position.setOnClickListener {
            nowSelect = 2
            personalViewModel.getTestTypeList("expertDepartment")
        }
        tv_multiple.setOnClickListener {
            nowSelect = 3
            personalViewModel.getTestTypeList("expertSort")
        }
    }

    override fun initSubscribe() {
        homeViewModel.checkShowMoneyResult.observe(this, Observer {
            if (it == null) return@Observer
            // Same failure handling as the list observer, since a failed flag check means no list
            // request is sent.
            if (it.error != null) {
                swipe_expert.isRefreshing = false
                if (isLoadMore) {
                    pageNo--
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    list.addAll(adapter?.data.orEmpty())
                }
            }
            val result: String? = it.success
            result?.let {
                try {
                    // Only the exact string "true" enables prices; any other value hides them.
                    isShowMoney = if (result == "true") true else false
                    SpUtils.putSp("sp_current_is_show_money", isShowMoney)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Sent only after the flag is known, so the rows that arrive get the current
                // isShowMoney.
                homeViewModel.expertGetList("", position, job, expertName, pageNo, 11, "", multipleIndex.toString())
            }
        })

        homeViewModel.expertGetListResult.observe(this, Observer {
            if (it == null) return@Observer
            swipe_expert.isRefreshing = false
            // On a failed load-more, pageNo goes back to the last loaded page. A failed refresh
            // refills the list from the rows still shown.
            if (it.error != null && isLoadMore) {
                pageNo--
                adapter?.loadMoreModule?.loadMoreComplete()
            } else if (it.error != null) {
                list.addAll(adapter?.data.orEmpty())
            }
            val result: ArrayList<ExpertBean>? = it.success
            result?.let {
                // Example: page 2 returning 5 rows after 10 shown leaves 15 rows in list, and the
                // adapter is reset to all 15.
                if (!result.isNullOrEmpty()) {
                    list.addAll(result)
                    // The flag is applied to every row, older pages included, so a changed flag
                    // covers the whole list.
                    list.forEach {
                        it.isShowMoney = isShowMoney
                    }
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.setList(list)
                }else {
                    // An empty page with nothing loaded shows the empty list; an empty page after
                    // earlier rows ends load-more.
                    if (list == null || list.isEmpty()) {
                        adapter?.setList(list)
                    } else {
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }
                }
            }
        })

        // Routes by consultStatus: "1" opens IsExpertActivity; "0" opens AddResultActivity with
        // arguments chosen by whether examineTitle is blank; any other value, null included, opens
        // ExpertAddActivity.
        personalViewModel.checkMyApplyResult.observe(this, Observer {
            if (it == null) return@Observer
            if (it.error != null) {
                RequestDialog.dismiss()
            }
            val result: ExpertProfileBean? = it.success
            result?.let {
                RequestDialog.dismiss()
                if (it?.consultStatus == "1") {
                    IsExpertActivity.start(this)
                } else if (it?.consultStatus == "0") {
                    val status = it.examineTitle
                    if (status.isNullOrBlank()) {
                        //请求支付
                        AddResultActivity.start(this, 0, "", 2)
                    } else {
                        //展示当前专家审核信息
                        AddResultActivity.start(this, 1, "", 1, status)
                    }
                } else {
                    ExpertAddActivity.start(this, 1)
                }
            }
        })
        personalViewModel.getTestTypeListResult.observe(this, Observer {
            if (it == null) return@Observer
            if (it.error != null) {
                RequestDialog.dismiss()
            }
            val result: ArrayList<TestTypeBean>? = it.success
            result?.let {
                if (!it.isNullOrEmpty()) {
                    RequestDialog.dismiss()
                    var view: TextView? = null
                    var selectTag = ""
                    var defaultTag = ""
                    // Picks the anchor view and the prompt and default labels for the dropdown
                    // named by nowSelect; view stays null for any other value.
                    when (nowSelect) {
                        1 -> {
                            view = tv_job
                            selectTag = getString(R.string.please_select) + getString(R.string.job)
                            defaultTag = getString(R.string.default_name) + getString(R.string.job)
                        }
                        2 -> {
                            view = tv_position
                            selectTag = getString(R.string.please_select) + getString(R.string.position)
                            defaultTag = getString(R.string.default_name) + getString(R.string.position)
                        }
                        3 -> {
                            view = tv_multiple
                            selectTag = getString(R.string.please_select) + getString(R.string.sorting_type)
                            defaultTag = getString(R.string.default_name) + getString(R.string.sorting_type)
                        }
                    }
                    val list = ArrayList<String>()
                    // The default entry sits at index 0, so fetched options start at index 1.
                    list.add(defaultTag)
                    it.forEach {
                        // Sort options show their label. Job and department options show their
                        // value, which is also the string sent as the filter.
                        if (nowSelect == 3) {
                            list.add(it.label)
                        } else {
                            list.add(it.value)
                        }
                    }
                    // Index 0 picks the default entry. Its text is briefly stored in job or
                    // position, then clearSearchPara resets all filters to empty, including the
                    // other two and the search name.
                    SelectTypeWindow(this, view, list, selectTag, { msg, index ->
                        selectIndex = index
                        when (nowSelect) {
                            1 -> {
                                job = list[index]
                                tv_job.text = job
                            }
                            2 -> {
                                position = list[index]
                                tv_position.text = position
                            }
                            3 -> {
                                multipleIndex = index
                                tv_multiple.text = list[index]
                            }
                        }
                        if (index == 0) {
                            clearSearchPara()
                        }
                        // Shows the spinner and reloads page 1 with the new filters.
                        swipe_expert.isRefreshing = true
                        refreshData()
                    }, true, selectIndex)
                }
            }
        })
    }

    // Resets every filter sent with the list request; the dropdown labels are left as they are.
    fun clearSearchPara() {
        position = ""
        job = ""
        expertName = ""
        multipleIndex = 0
    }

    companion object {
        private const val TAG = "ExpertConsultingActivity"
        fun start(context: Context) {
            val intent = Intent(context, ExpertConsultingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
