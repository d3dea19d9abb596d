/*
 * Uses the same paged flow as RecommendFragment but with its own list view and a different second
 * argument to openGetAdvList. initData fetches pageNo, the load-more listener moves to the next
 * page, and the observer merges results into list. A REFRESH_NEWS_LIST event starts over from page
 * 1 with an empty list.
 */
package com.obvera.commonui.fragment.home

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.R
import com.obvera.commonui.adapter.NewsTabAdapter
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.event.CommonUiEvent
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class TimeDynamicFragment : BaseFragment() {
    companion object {
        private const val TAG = "TimeDynamicFragment"
    }

    /**
     * Resolved on first use and kept for the fragment's lifetime, so every request and observation
     * goes through one instance.
     */
    private val advertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(context!!)).get(AdvertiseViewModel::class.java)
    }

    private lateinit var adapter: NewsTabAdapter
    /**
     * Page to fetch next, starting at 1; each load-more raises it and each failed load-more lowers
     * it.
     */
    private var pageNo = 1
    /**
     * Stays true after the first load-more until a refresh event, so a later failed request also
     * rolls back pageNo.
     */
    private var isLoadMore = false
    /**
     * Pages are collected here in arrival order, and setList always receives this full collection.
     */
    private val list = ArrayList<AdvertiseBean>()

    override fun setLayoutViewId() = R.layout.fragment_time_dynamic

    override fun initView() {
        BusUtils.register(this)
        requireView().findViewById<RecyclerView>(R.id.time_dynamic_list).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = NewsTabAdapter()
        requireView().findViewById<RecyclerView>(R.id.time_dynamic_list).adapter = adapter
    }

    override fun initData() {
        val currentIdentity = SpUtils.getStringNotSp("current_identity")
        // Nothing is fetched until an identity has been stored.
        if(currentIdentity != null) {
            advertiseViewModel.openGetAdvList(pageNo, 0, Integer.parseInt(currentIdentity), 10)
        }
    }

    override fun initListener() {
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            // The increment happens before initData, so initData sends the new page number.
            pageNo++
            initData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.getItem(position)
            WebActivity.start(context!!, type = 2, id = bean.id ?: "")
        }
    }

    override fun initSubscribe() {
        advertiseViewModel.openGetAdvListResult.observe(this) {
            val openGetAdvListResult = it ?: return@observe
            openGetAdvListResult.error?.let {
                // A failure that is not part of a load-more leaves pageNo and the list unchanged.
                if(isLoadMore) {
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            openGetAdvListResult.success?.let { result ->
                if(result.list.isNotEmpty()) {
                    list.addAll(result.list)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)
                } else {
                    // An empty result with nothing shown gives the adapter an empty list;
                    // otherwise it signals that no more pages exist.
                    if(list.isEmpty()) {
                        adapter.setList(list)
                    } else {
                        adapter.loadMoreModule.loadMoreEnd(false)
                    }
                }
            }
        }
    }

    @Subscribe
    fun refreshData(event: CommonUiEvent) {
        when(event.type) {
            CommonUiEvent.REFRESH_NEWS_LIST -> {
                event.`object` as Int
                isLoadMore = false
                // Resetting to page 1 and clearing the list before fetching makes the refresh
                // replace the list rather than extend it.
                pageNo = 1
                list.clear()
                initData()
            }
        }
    }

    override fun onDestroy() {
        // Matches the bus registration made in initView.
        super.onDestroy()
        BusUtils.unregister(this)
    }
}
