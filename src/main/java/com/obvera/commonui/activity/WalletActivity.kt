/*
 * Shows the wallet balance and a paged list of wallet records, with pull-to-refresh, load-more and
 * a tap through to a record's detail. initData asks PersonalViewModel for one page of records and
 * for the balance, and the two observers in initSubscribe take the results back into the list and
 * the balance text. pageNo and isLoadMore are shared state: the listeners set them, initData reads
 * them, and the records observer resets them or rolls them back. onResume requests data again each
 * time the screen is shown.
 */
package com.obvera.commonui.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.R
import com.obvera.commonui.adapter.WalletAdapter
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.WalletBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils

class WalletActivity : BaseActivity() {

    /**
     * Created in initView, and initListener hangs its listeners on it through safe calls, so
     * nothing is attached while it is null.
     */
    var adapter: WalletAdapter? = null
    /**
     * Holds every page loaded so far. It is emptied only when a page 1 result that is not a
     * load-more arrives.
     */
    var list = ArrayList<WalletBean>()

    /**
     * The page last requested. A load-more raises it before the request and a failed load-more
     * lowers it again, so if pages 1 and 2 are loaded and page 3 fails, it is back at 2.
     */
    private var pageNo = 1
    /**
     * True while the last request came from load-more. It is set by the refresh and load-more
     * listeners and read when the result arrives, to choose between replacing the list and
     * appending to it.
     */
    private var isLoadMore = false

    companion object {
        private const val TAG = "WalletActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    /**
     * Built on first use through ViewModelProvider with the factory, so this activity keeps the
     * same view model across configuration changes.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.walt)
        menuTv.visibility = View.VISIBLE
        menuTv.text = getString(R.string.wallet_description)
        menuTv.setTextColor(ContextCompat.getColor(this, R.color.black))
        menuTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)

        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        findViewById<RecyclerView>(R.id.rv_consumer_details).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_consumer_details).adapter =
            adapter
        // Shows the spinner for the first load, and the records observer turns it off when any
        // non-null result arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipe_consumer_details).isRefreshing = true
        adapter = WalletAdapter()

        findViewById<RecyclerView>(R.id.rv_consumer_details).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_consumer_details).adapter =
            adapter
    }

    override fun initData() {
        // Anything but a load-more asks for page 1.
        personalViewModel.listPayWalletRecord(if (isLoadMore) pageNo else 1)
        personalViewModel.getUserAmount()
    }

    override fun initSubscribe() {
        personalViewModel.listPayWalletRecordResult.observe(this) {
            it ?: return@observe
            findViewById<SwipeRefreshLayout>(R.id.swipe_consumer_details).isRefreshing = false
            if (it.error != null) {
                // A failed load-more rolls the page number back, so the next load-more asks for
                // the same page again. A failed refresh only stops the spinner.
                if (isLoadMore) {
                    pageNo--
                    adapter?.loadMoreModule?.loadMoreComplete()
                }

            }
            val getList = it.success
            if (getList != null) {
                // A page 1 result that is not a load-more replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                try {
                    // Example: a load-more of page 3 with 10 rows appends them to the 20 already
                    // held and shows 30. An empty page 3 keeps the 20 and marks the end of loading
                    // instead.
                    if (getList.isNotEmpty()) {
                        if (pageNo == 1 && list.isNotEmpty()) {
                            adapter?.setList(list)
                        } else {
                            list.addAll(getList)
                            adapter?.loadMoreModule?.loadMoreComplete()
                            adapter?.setList(list)
                        }
                    } else {
                        // An empty first page still passes the empty list, so the adapter shows no
                        // rows.
                        if (list.isEmpty()) {
                            adapter?.setList(list)
                        } else {
                            adapter?.loadMoreModule?.loadMoreEnd(false)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The balance is converted to Double before it is shown, so 12 displays as "12.0". A value
        // that cannot be converted leaves the old text and only prints the stack trace.
        personalViewModel.getUserAmountResult.observe(this) {
            it ?: return@observe
            if (it.error != null) {

            }
            val data = it.success
            if (data != null) {
                try {
                    findViewById<TextView>(R.id.tv_money).text =  data.toDouble().toString()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun initListener() {
        menuTv.setOnClickListener {
            WebActivity.start(this, "Wallet_Description", getString(R.string.wallet_description))
        }

        findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
            CashInActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_cash_out).setOnClickListener {
            // The amount passed to cash-out is parsed back from the shown balance text, so it
            // relies on the balance observer having written a number there.
            CashOutActivity.start(this, findViewById<TextView>(R.id.tv_money).text.toString().toDouble() )
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_consumer_details).setOnRefreshListener {
            isLoadMore = false
            // Refresh requests page 1; the page number and list are reset only when it arrives,
            // so a failed refresh keeps the pages already loaded.
            initData()
        }

        // Each load-more raises the page before requesting it, and the records observer lowers it
        // again on failure.
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            isLoadMore = true
            pageNo++
            initData()
        }

        adapter?.setOnItemClickListener { _, _, position ->
            val entity = adapter?.getItem(position)
            if (entity != null) {
                // Passes the record's scene type and id, which the detail screen uses to fetch
                // that record.
                WalletDetailActivity.start(this, entity.sceneType, entity.id)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-request data each time the screen returns, so the balance reflects cash-in or
        // cash-out done on other screens. Past page 1, only the balance is re-requested.
        if (pageNo == 1) initData() else personalViewModel.getUserAmount()
    }
}
