/*
 * Shows a checkable list of either stores or health types and posts the checked items on the event
 * bus before closing. start() puts the type and any preselected health types into the intent, and
 * init() reads them back. initData() requests the list that matches the type: stores come page by
 * page from MineViewModel, and health types arrive in one response from HomeViewModel. The
 * observers in initSubscribe() append each result to the shared list and hand the whole list to
 * the adapter. The refresh, load more and observer code share pageNo, isLoadMore and list.
 * confirmBtn is lateinit and set in initView(), so initView() must run before initListener() uses
 * it.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.MotionTarget
import androidx.lifecycle.ViewModelProvider

class AddProfileActivity : BaseActivity() {
    var type = -1 //  1 授权门店  2 接诊健康类型
    private var adapter: AddProfileAdapter? = null
    private var list: ArrayList<MotionTarget> = ArrayList()
    private var pageNo = 1
    private var isLoadMore = false

    var selectedHealthTypes = ""

    companion object {
        private const val TAG = "AddProfileActivity"

        /**
         * selectedHealthTypes matters only when type is 2, where a health type whose title occurs
         * in it starts checked.
         */
        fun start(context: Context, type: Int, selectedHealthTypes: String = "") {
            val starter = Intent(context, AddProfileActivity::class.java).apply {
                putExtra("type", type)
                putExtra("selectedHealthTypes", selectedHealthTypes)
            }
            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_add
    }

    override fun init() {
        // Any other value, including the -1 default, sets no title and makes initData() request
        // nothing.
        type = intent.getIntExtra("type", -1)
        selectedHealthTypes = intent.getStringExtra("selectedHealthTypes")
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        findViewById<RecyclerView>(R.id.new_expert_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AddProfileAdapter()
        findViewById<RecyclerView>(R.id.new_expert_list).adapter = adapter

        // The spinner stays on until a result reaches one of the observers, which turns it off.
        findViewById<SwipeRefreshLayout>(R.id.list_swipe).isRefreshing = true

        // The confirm button is a footer view, so it sits after the last row and scrolls with the
        // list.
        val view = layoutInflater.inflate(R.layout.expert_footer_layout, null)
        confirmBtn = view.findViewById<Button>(R.id.btn_confirm)
        adapter?.addFooterView(view)

        when (type) {
            1 -> {
                titleTv.text = getString(R.string.authorization_store)
            }
            2 -> {
                titleTv.text = getString(R.string.health_type)
            }
        }

        confirmBtn.text = getString(R.string.confirm)
    }

    private lateinit var confirmBtn: Button
    /**
     * Each view model is built on first use; initSubscribe() observes both of them whichever type
     * is shown.
     */
    private val mineViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java) }
    private val homeViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this)).get(HomeViewModel::class.java) }
    override fun initData() {
        when (type) {
            1 -> {
                // pageNo starts at 1, and load more increments it before calling this method.
                mineViewModel.storeApiGetList(pageNo)
            }
            2 -> {
                homeViewModel.getHealthTypeList()
            }
        }
    }

    override fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.list_swipe).setOnRefreshListener {
            isLoadMore = false
            // The store list asks for page 1; its page number and list are reset only when that
            // page arrives, so a failed refresh keeps the pages already loaded. The health type
            // list is not paged and is still emptied before it is fetched again.
            if (type == 1) {
                mineViewModel.storeApiGetList(1)
            } else {
                list.clear()
                initData()
            }
        }

        // Health types come in one response, so load more ends at once for type 2. For stores the
        // page is incremented before the request, and the observer takes it back if the request
        // fails.
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            if (type == 2) {
                adapter?.loadMoreModule?.loadMoreEnd(false)
                return@setOnLoadMoreListener
            }
            isLoadMore = true
            pageNo++
            initData()
        }

        adapter?.addChildClickViewIds(R.id.cb_select)
        // The CheckBox already draws its own toggle, so only the item's flag is changed here to
        // match it.
        adapter?.setOnItemChildClickListener { _, view, position ->
            val info = adapter?.getItem(position)
            if (view.id == R.id.cb_select && info != null) {
                info.isChecked = !info.isChecked
            }

        }

        // A tap anywhere on the row flips the flag and rebinds the row so convert() redraws the
        // checkbox.
        adapter?.setOnItemClickListener { _, _, position ->
            val info = adapter?.getItem(position)
            info!!.isChecked = !info.isChecked
            adapter?.notifyItemChanged(position)
        }

        // Collects the checked items from the adapter's data. With none checked, a prompt is shown
        // and the screen stays open. The event code follows type, and the screen finishes after
        // the post.
        confirmBtn.setOnClickListener {
            var list = ArrayList<MotionTarget>()
            val data = adapter!!.data
            data.forEach {
                if (it.isChecked) {
                    list.add(it)
                }
            }

            if (list.isNullOrEmpty()) {
                Kit.showErrorToast(R.string.select_prompt)
            } else {
                when (type) {
                    1 -> {
                        BusUtils.post(ParentEvent(ParentEvent.AUTHORIZATION_STORE, list))
                    }
                    2 -> {
                        BusUtils.post(ParentEvent(ParentEvent.HEALTH_TYPE, list))
                    }
                }
                finish()
            }

        }
    }

    override fun initSubscribe() {
        mineViewModel.storeApiGetListResult.observe(this) {
            if (it == null) return@observe

            findViewById<SwipeRefreshLayout>(R.id.list_swipe).isRefreshing = false

            // Rolls back a failed load more: if page 3 fails, pageNo returns to 2, so the next
            // load more asks for page 3 again.
            if (it.error != null && isLoadMore) {
                pageNo--
                adapter?.loadMoreModule?.loadMoreComplete()
            }

            val success = it.success
            if (success != null) {
                // A page 1 result replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                // A non-empty page is appended and the whole list is set again. An empty page
                // shows an empty list if nothing is loaded yet, otherwise it marks the end of the
                // pages.
                if (success.isNotEmpty()) {
                    for (storeBean in success) {
                        list.add(MotionTarget(storeBean.name, storeBean.id, true))
                    }
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.setList(list)
                } else {
                    if (list.isEmpty()) {
                        adapter?.setList(list)
                    } else {
                        adapter?.loadMoreModule?.loadMoreEnd(false)
                    }
                }
            }
        }

        homeViewModel.getHealthTypeListResult.observe(this) {
            if (it == null) return@observe

            val error = it.error

            findViewById<SwipeRefreshLayout>(R.id.list_swipe).isRefreshing = false

            val success = it.success
            if (success != null) {
                if (success.isNotEmpty()) {
                    for (info in success) {
                        // Matching is by substring. With "A,B" both titles A and B start checked,
                        // and so would any other title that occurs in that text.
                        var isChecked = selectedHealthTypes.isNotBlank() && selectedHealthTypes.contains(info.title)
                        // The id is converted with toInt() to fill the Int field of MotionTarget.
                        list.add(MotionTarget(info.title, info.id.toInt(), true, isChecked))
                    }
                    adapter?.setList(list)
                } else {
                    // Refresh empties the list before the request, so an empty response after a
                    // refresh shows an empty list.
                    if (list.isEmpty()) {
                        adapter?.setList(list)
                    }
                }
            }
        }
    }
}
