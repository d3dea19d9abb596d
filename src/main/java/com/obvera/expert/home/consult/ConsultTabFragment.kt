/*
 * Shows one paged list of consultation orders for a single status, fetched through HomeViewModel.
 * Requests go out from initData, pull-to-refresh, load-more and onResume. All results come back
 * through the single observer in initSubscribe, which uses isLoadMore to choose between appending
 * a page and replacing the list. pageNo and list are the shared paging state that these paths
 * adjust before or after a request.
 */
package com.obvera.expert.home.consult

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonutils.base.BaseFragment
import com.obvera.expert.R
import com.obvera.expert.data.ExpertViewModelFactory
import com.obvera.expert.home.viewmodel.HomeViewModel
import com.obvera.expert.network.bean.ExpertOrderListBean
import kotlinx.android.synthetic.main.common_recycler_view.view.*

class ConsultTabFragment() : BaseFragment() {
    // Stores type and status in the arguments bundle rather than in fields, so they survive the
    // system recreating the fragment through the no-argument constructor.
    constructor(type: Int, status: Int) : this() {
        arguments = bundleOf("type" to type, "status" to status)
    }
    val type: Int get() = requireArguments().getInt("type")
    private val status: Int get() = requireArguments().getInt("status")

    // Created on first use and scoped to this fragment, so each page gets its own view model and
    // result stream.
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, ExpertViewModelFactory(context!!))
            .get(HomeViewModel::class.java)
    }
    private var pageNo = 1

    private lateinit var adapter : ConsultAdapter

    private var list = ArrayList<ExpertOrderListBean>()

    private var isLoadMore = false

    companion object {
        private const val TAG = "ConsultTabFragment"
    }

    override fun setLayoutViewId(): Int { return R.layout.common_recycler_view }

    override fun initSubscribe() {
        homeViewModel.listConsultPayToExpertResult.observe(this) {
            it ?: return@observe

            requireView().common_swipe.isRefreshing = false

            val error = it.error
            if (error != null)
                // A failed load-more undoes its page increment, e.g. pageNo 3 falls back to 2, so
                // the next scroll asks for page 3 again.
                if (isLoadMore) {
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }

            //有数据 就添加
            val success = it.success
            if (success != null) {
                // A page 1 result replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                if (success.isNotEmpty()) {
                    //设置显示样式
                    for (bean in success)
                        // uiStyle copies the launch type onto each bean so ConsultAdapter can
                        // style rows per list.
                        bean.uiStyle = type
                    list.addAll(success)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)

                } else { //无数据 显示无数据界面
                    // An empty page with nothing loaded shows the empty list; an empty page after
                    // earlier pages marks the end of loading.
                    if (list.isEmpty())
                        adapter.setList(list)
                    else //到底
                        adapter.loadMoreModule.loadMoreEnd(false)
                }
            }
        }
    }

    override fun initView() {
        requireView().common_list.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = ConsultAdapter()
        requireView().common_list.adapter = adapter
        // Starts the spinner for the first load. The observer stops it, and the first onResume
        // sees it running and skips a duplicate request.
        requireView().common_swipe.isRefreshing = true
    }

    override fun initData() {
        homeViewModel.listConsultPayToExpert(status,pageNo)
    }

    override fun initListener() {
        requireView().common_swipe.setOnRefreshListener {
            // Refresh requests page 1; the page number and list are reset only when it arrives,
            // so a failed refresh keeps the pages already loaded.
            isLoadMore = false
            homeViewModel.listConsultPayToExpert(status, 1)
        }

        // pageNo advances before the request, and the observer reverts it if the request fails.
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            pageNo++
            initData()
        }

        adapter.setOnItemClickListener { _, _, position ->
            if (type == 2)
                context?.let { OrderDetailActivity.start(it,adapter.getItem(position)) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time the page resumes, unless a refresh is already running.
        if (requireView().common_swipe != null && !requireView().common_swipe.isRefreshing) {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }
}
