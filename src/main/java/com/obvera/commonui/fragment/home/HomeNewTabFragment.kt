/*
 * Shows a paged vertical list of advertise items for the category given by the constructor's type,
 * loaded through AdvertiseViewModel. initData fetches the current pageNo, scrolling to the end
 * increments pageNo and fetches again, and the observer in initSubscribe appends results to the
 * shared list and updates the adapter's load-more state. Posting REFRESH_NEWS_LIST on the bus
 * clears the list and reloads from page one. The fragment registers with the bus in initView and
 * unregisters in onDestroy.
 */
package com.obvera.commonui.fragment.home

import androidx.lifecycle.Observer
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

/**
 * type is passed unchanged as the second argument of every list request, so each instance pages
 * through its own category.
 */
class HomeNewTabFragment(val type: Int) : BaseFragment() {

    private lateinit var adapter: NewsTabAdapter
    private val advertiseViewModel by lazy { ViewModelProvider(this, ViewModelFactory(context!!)).get(AdvertiseViewModel::class.java) }
    private var pageNo = 1
    /**
     * Collects all items loaded since the last reset; setList always receives the full accumulated
     * list.
     */
    private val list = ArrayList<AdvertiseBean>()
    /**
     * Set only by the load-more listener and cleared by a refresh, so it tells the observer
     * whether a failure should undo a page increment.
     */
    private var isLoadMore = false


    override fun setLayoutViewId(): Int {
        return R.layout.fragment_time_dynamic
    }

    override fun initView() {
        BusUtils.register(this)
        requireView().findViewById<RecyclerView>(R.id.time_dynamic_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = NewsTabAdapter()
        requireView().findViewById<RecyclerView>(R.id.time_dynamic_list).adapter = adapter
    }

    override fun initData() {
        // Nothing is requested until an identity is stored, and that value must be an integer
        // string. Each page asks for 10 items.
        val currentIdentity = SpUtils.getStringNotSp("current_identity")
        currentIdentity?.let {
            advertiseViewModel.openGetAdvList(pageNo, type, it.toInt(), 10)
        }
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            val advertiseBean = adapter.getItem(position)
            WebActivity.start(context!!, id = advertiseBean.id ?: "", type = 2)
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            pageNo += 1
            initData()
        }
    }

    override fun initSubscribe() {
        advertiseViewModel.openGetAdvListResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.let {
                if (isLoadMore) {
                    // On a failed scroll load, pageNo drops back. For example, pageNo 3 becomes 2
                    // again, so the next load-more requests page 3 once more rather than skipping
                    // it.
                    pageNo -= 1
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            it.success?.let {
                if (it.list.isNotEmpty()) {
                    list.addAll(it.list)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)
                } else {
                    // With nothing loaded yet, the empty list is still set so the adapter shows no
                    // rows. Otherwise an empty page ends further loading.
                    if (list.isEmpty()) {
                        adapter.setList(list)
                    } else {
                        adapter.loadMoreModule.loadMoreEnd(false)
                    }
                }
            }
        })
    }

    @Subscribe
    fun refreshData(event: CommonUiEvent) {
        when(event.type) {
            CommonUiEvent.REFRESH_NEWS_LIST -> {
                val index = event.`object` as Int
                // Paging is reset and the list cleared before refetching, so the next response
                // rebuilds the list from page one instead of appending to stale items.
                isLoadMore = false
                pageNo = 1
                list.clear()
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }


    companion object {
        private const val TAG = "HomeNewTabFragment"
    }
}
