/*
 * Shows a paged list of ExpertOrderListBean rows fetched through HomeViewModel, with
 * pull-to-refresh, load-more and a tap that opens OrderDetailActivity for the row. Listeners and
 * onResume only set isLoadMore and pageNo and then call initData. The result comes back through
 * the LiveData observed in initSubscribe, which merges it into list and hands list to the adapter.
 * isLoadMore must stay unchanged between a request and its result, because the observer reads it
 * to choose between appending and replacing.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.ExpertOrderListBean
import kotlinx.android.synthetic.main.common_recycler_view.*

class OrderListActivity : BaseActivity() {

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        )[HomeViewModel::class.java]
    }

    companion object {

        private const val TAG = "OrderListActivity"

        fun start(context: Context) {
            val intent = Intent(context, OrderListActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Highest page asked for so far; load-more raises it before the request and lowers it again if
    // that request fails, e.g. 2 becomes 3 and then goes back to 2.
    private var pageNo = 1
    private var isLoadMore = false
    private var isShowMoney = false
    // All rows loaded so far; the adapter is given this whole list each time a non-empty page
    // arrives.
    private val list = ArrayList<ExpertOrderListBean>()
    private var adapter: ExpertOrderListAdapter? = null

    override fun setLayoutViewId(): Int {
        return R.layout.common_recycler_view
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.consulting_order)

        adapter = ExpertOrderListAdapter()
        common_list.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        common_list.adapter = adapter
        common_swipe.isRefreshing = true
    }

    override fun onResume() {
        super.onResume()
        // A running spinner means a request is still pending, such as the one started after
        // initView, so no second one is sent; any other resume reloads from page 1.
        if (common_swipe != null && !common_swipe.isRefreshing) {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }

    override fun initData() {
        // Read again for each request and copied onto every row in list, older pages included,
        // when a page arrives.
        isShowMoney = SpUtils.getBooleanSp("sp_current_is_show_money")
        // Anything but a load-more asks for page 1.
        homeViewModel.listConsultPayToParent(if (isLoadMore) pageNo else 1)
    }

    override fun initListener() {
        common_swipe.setOnRefreshListener {
            // Refresh requests page 1; the page number and list are reset only when it arrives,
            // so a failed refresh keeps the pages already loaded.
            isLoadMore = false
            initData()
        }

        adapter?.loadMoreModule?.setOnLoadMoreListener {
            isLoadMore = true
            pageNo++
            initData()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val bean = adapter?.getItem(position)
            bean?.let {
                OrderDetailActivity.start(this,it)
            }
        }
    }

    override fun initSubscribe() {
        homeViewModel.listConsultPayToParentResult.observe(this){
            if (it == null) return@observe
            common_swipe.isRefreshing = false
            if (it.error != null) {
                // Only a failed load-more is undone; a failed refresh leaves list and pageNo as
                // they were.
                if (isLoadMore) {
                    pageNo--
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
            }

            it.success?.let {
                // A page 1 result replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                // An empty page shows the empty list when nothing is loaded; otherwise it ends
                // paging, e.g. an empty page 3 after two full pages calls loadMoreEnd.
                if (it.isNotEmpty()) {
                    list.addAll(it)
                    list.forEach {
                        it.isShowMoney = isShowMoney
                    }

                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.setList(list)
                } else {
                    if (list.isEmpty()) {
                        adapter?.setList(list)
                    } else {
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }
                }
            }
        }
    }
}
