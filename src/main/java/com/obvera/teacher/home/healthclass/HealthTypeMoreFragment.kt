/*
 * Shows one category's health videos in a paged list with pull-to-refresh, and opens a tapped item
 * in WebActivity. Refresh and load-more both ask HomeViewModel for a page. A single observer on
 * the result then clears or extends the shared list. It tells the two cases apart with the
 * isLoadMore flag, which holds whatever the last listener to fire set. pageNo is advanced before a
 * load-more request and moved back if that request fails.
 */
package com.obvera.teacher.home.healthclass

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseFragment
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.HealthTypeMoreBean

class HealthTypeMoreFragment() :
    BaseFragment() {
    constructor(categoryId: String) : this() {
        arguments = bundleOf("categoryId" to categoryId)
    }
    /**
     * Read from the arguments bundle; the !! throws if the fragment was created without a
     * categoryId.
     */
    val categoryId: String get() = requireArguments().getString("categoryId")!!
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(context!!))[HomeViewModel::class.java]
    }
    /**
     * The page last requested; it starts at 1 and goes back to 1 when a refresh result arrives.
     */
    private var pageNo: Int = 1
    private lateinit var adapter: HealthTypeMoreAdapter
    private var isLoadMore: Boolean = false
    /**
     * Rows from every loaded page, in order; the adapter is given this list on each update.
     */
    private val list: ArrayList<HealthTypeMoreBean> = ArrayList<HealthTypeMoreBean>()

    companion object {
        private val TAG: String = "HealthTypeMoreFragment"
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_health_type_more
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.type_more_list).apply {
            layoutManager = LinearLayoutManager(this@HealthTypeMoreFragment.context, RecyclerView.VERTICAL, false)
        }
        adapter = HealthTypeMoreAdapter()
        requireView().findViewById<RecyclerView>(R.id.type_more_list).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.type_more_swipe).isRefreshing = true
    }

    override fun initData() {
        homeViewModel.getHealthTypeMoreList(pageNo, categoryId)
    }

    override fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.type_more_swipe)
            .setOnRefreshListener {
                // Refresh requests page 1; the page number and list are reset only when it
                // arrives, so a failed refresh keeps the pages already loaded.
                isLoadMore = false
                homeViewModel.getHealthTypeMoreList(1, categoryId)
            }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            // Worked case: with pages 1–3 loaded, pageNo becomes 4 and initData requests page 4.
            pageNo++
            initData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            WebActivity.start(context!!, type = 3, id = adapter.getItem(position).id ?: "")
        }
    }

    override fun initSubscribe() {
        homeViewModel.getHealthTypeMoreListResult.observe(this, Observer {
            it ?: return@Observer
            requireView().findViewById<SwipeRefreshLayout>(R.id.type_more_swipe).isRefreshing =
                false
            // A failed load-more undoes its page increment, for example 4 back to 3, so the next
            // scroll retries the same page.
            if (it.error != null) {
                if (isLoadMore) {
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            if (it.success != null) {
                // A page 1 result replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                // A non-empty page is appended and shown. An empty page with nothing listed, as
                // after a refresh that returns nothing, shows the empty list. An empty page after
                // earlier pages marks the end, so load-more stops.
                if (it.success.hvideoDoList.isNotEmpty()) {
                    list.addAll(it.success.hvideoDoList)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)
                } else if (list.isEmpty()) {
                    adapter.setList(list)
                } else {
                    adapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
    }
}
