/*
 * Shows a vertical list of advertise items fetched page by page through AdvertiseViewModel and
 * appends each new page as the user scrolls. initData requests the current pageNo, and the
 * load-more listener increments pageNo and requests again. The observer in initSubscribe merges
 * each result into the shared list and tells the adapter's load-more module whether paging
 * continues. A REFRESH_NEWS_LIST bus event resets paging and refetches page one. Bus registration
 * happens in initView and is undone in onDestroy.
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

class HealthyChinaTourFragment : BaseFragment() {

    private lateinit var adapter: NewsTabAdapter
    private val advertiseViewModel by lazy { ViewModelProvider(this, ViewModelFactory(context!!)).get(AdvertiseViewModel::class.java) }
    private var pageNo = 1
    /**
     * Holds every item received since the last reset; the adapter is always handed this whole
     * list, not just the newest page.
     */
    private val list = ArrayList<AdvertiseBean>()
    /**
     * Records whether the pending request came from scrolling, so an error can roll pageNo back.
     */
    private var isLoadMore = false


    override fun setLayoutViewId(): Int {
        return R.layout.fragment_healthy_china_tour
    }

    override fun initView() {
        BusUtils.register(this)
        requireView().findViewById<RecyclerView>(R.id.healthy_china_tour_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = NewsTabAdapter()
        requireView().findViewById<RecyclerView>(R.id.healthy_china_tour_list).adapter = adapter
    }

    override fun initData() {
        // No request is sent when no identity is stored, and the stored value must parse as an
        // Int. The second argument is fixed at 3 here, and each page asks for 10 items.
        val currentIdentity = SpUtils.getStringNotSp("current_identity")
        currentIdentity?.let {
            advertiseViewModel.openGetAdvList(pageNo, 3, it.toInt(), 10)
        }
    }

    override fun initListener() {
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            pageNo += 1
            initData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val advertiseBean = adapter.getItem(position)
            WebActivity.start(context!!, id = advertiseBean.id ?: "", type = 2)
        }
    }

    override fun initSubscribe() {
        advertiseViewModel.openGetAdvListResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.let {
                if (isLoadMore) {
                    // The increment is undone so the next scroll retries the same page. For
                    // example, if page 2 fails, pageNo returns to 1 and the next load-more asks
                    // for 2 again. An error on a non-scroll request leaves the list and pageNo
                    // unchanged.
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
                    // An empty first result still pushes the empty list to the adapter. An empty
                    // later page means there is no more data, so loading stops.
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
                // Paging state is reset before refetching, so the response rebuilds the list from
                // page one. The adapter keeps showing the old items until that response calls
                // setList.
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
        private const val TAG = "HealthyChinaTourFragment"
    }
}
