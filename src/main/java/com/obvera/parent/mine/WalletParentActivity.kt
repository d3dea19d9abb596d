/*
 * Shows the wallet balance and a paged list of payment records. Tapping a record opens
 * WalletDetailActivity, and the buttons open the cash-in and cash-out screens. `initData` requests
 * one page of records plus the balance; pull-to-refresh, load-more and onResume differ only in how
 * they set isLoadMore and pageNo before calling it. The list observer replaces or extends the
 * shared list according to isLoadMore, so that flag must still describe the request when its
 * result arrives.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.WalletBean
import android.view.View
import android.widget.TextView

/**
 * 余额
 */
class WalletParentActivity : BaseActivity() {
    private val TAG = "WalletActivity"
    var adapter: WalletAdapter? = null
    /**
     * The number of the last page requested. It is incremented before a load-more request and
     * rolled back if that request fails.
     */
    private var pageNo: Int = 1
    /**
     * True while the pending request is a load-more, which makes the result append to the list
     * rather than replace it.
     */
    private var isLoadMore: Boolean = false
    var list: ArrayList<WalletBean> = arrayListOf()

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        ).get(MineViewModel::class.java)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WalletParentActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId() = R.layout.activity_my_wallet

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.walt)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        findViewById<RecyclerView>(R.id.rv_consumer_details).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_consumer_details).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_consumer_details).isRefreshing = true
        // Listeners in initListener are attached through `adapter?.`, so they take effect only if
        // this adapter already exists when initListener runs.
        adapter = WalletAdapter()
        findViewById<RecyclerView>(R.id.rv_consumer_details).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_consumer_details).adapter = adapter
    }

    override fun initData() {
        // Anything but a load-more asks for page 1.
        mineViewModel.listPayWalletRecord(if (isLoadMore) pageNo else 1)
        mineViewModel.getUserAmount()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
            CashInActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_cash_out).setOnClickListener {
            CashOutActivity.start(this)
        }
        //刷新
        findViewById<SwipeRefreshLayout>(R.id.swipe_consumer_details).setOnRefreshListener {
            // Refresh requests page 1; the page number and list are reset only when it arrives,
            // so a failed refresh keeps the pages already loaded.
            isLoadMore = false
            initData()
        }
        //分页
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            isLoadMore = true
            // Example: with pages 1 and 2 shown, scrolling to the end asks for page 3. If that
            // request fails, the observer sets pageNo back to 2, so the next attempt repeats page
            // 3.
            pageNo++
            initData()
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            val data = this.adapter?.getItem(position)
            if (data != null) {
                WalletDetailActivity.start(this, data.sceneType, data.id)
            }
        }

    }

    override fun initSubscribe() {
        mineViewModel.listPayWalletRecordResult.observe(this) {
            if (it == null) return@observe
            // Any delivered result, whether an error or not, ends the refresh spinner.
            findViewById<SwipeRefreshLayout>(R.id.swipe_consumer_details).isRefreshing = false
            val error = it.error
            if (error != null) {
                //分页数据--不成功，pageNo  - 1；
                if (isLoadMore) {
                    pageNo--
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
            }
            val success = it.success
            if (success != null) {
                try {
                    // A result that is not a load-more discards all earlier pages before adding
                    // the new one.
                    if (!isLoadMore) {
                        pageNo = 1
                        list.clear()
                    }
                    //设置数据
                    if (success.isNotEmpty()) {
                        list.addAll(success)
                        //分页完成
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.setList(list)
                    } else {
                        // An empty page on an empty list shows the empty list. An empty page after
                        // earlier pages instead marks loading as finished with no more data.
                        if (list.isEmpty()) {
                            adapter?.setList(list)
                        } else {
                            //没有更多数据
                            adapter?.loadMoreModule?.loadMoreEnd(false)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        mineViewModel.getUserAmountResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            val success = it.success
            if (success != null) {
                try {
                    // The balance is shown in Double form, so 12 appears as 12.0. An exception
                    // from the conversion is caught and the old text stays.
                    findViewById<TextView>(R.id.tv_money).text = success.toDouble().toString()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen, for example from the recharge or cash-out screens, resets to
        // page 1 and reloads both the first page and the balance.
        isLoadMore = false
        pageNo = 1
        initData()
    }
}
