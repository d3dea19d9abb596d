/*
 * Shows the same paged ExpertOrderListBean data, also requested with listConsultPayToParent, but a
 * tap opens a chat with the row's expert instead of a detail screen. Unlike OrderListActivity,
 * refresh and onResume reset pageNo and empty list before sending the request, and initData always
 * asks for pageNo. The observer appends each non-empty page to list. When a refresh fails, it
 * rebuilds list from the adapter's current rows so those rows are not lost.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo
import kotlinx.android.synthetic.main.common_recycler_view.*

class RecordListActivity : BaseActivity() {

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        )[HomeViewModel::class.java]
    }

    companion object {

        private const val TAG = "RecordListActivity"

        fun start(context: Context) {
            val intent = Intent(context, RecordListActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Page to request; set to 1 by refresh and resume, raised by load-more, and lowered again when
    // that load fails.
    private var pageNo = 1
    private var isLoadMore = false
    // Rows loaded so far; a refresh empties it at once, but the adapter keeps showing its old rows
    // until a result calls setList.
    private val list = ArrayList<ExpertOrderListBean>()
    private var adapter: ExpertRecordListAdapter? = null

    override fun setLayoutViewId(): Int {
        return R.layout.common_recycler_view
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.consulting_record)

        adapter = ExpertRecordListAdapter()
        common_list.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        common_list.adapter = adapter
        common_swipe.isRefreshing = true
    }

    override fun onResume() {
        super.onResume()
        // A running spinner means a request is still pending, so a resume sends no second one.
        if (common_swipe != null && !common_swipe.isRefreshing) {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }

    override fun initData() {
        homeViewModel.listConsultPayToParent(pageNo)
    }

    override fun initListener() {
        common_swipe.setOnRefreshListener {
            isLoadMore = false
            // These resets happen before the request, so an empty list here is only refilled from
            // adapter data if the result is an error.
            pageNo = 1
            list.clear()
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
                // This local list shadows the field and carries the single expert id, because the
                // lookup takes an array.
                val list = ArrayList<String>()
                list.add(it.expertIM)

                // Look up the expert's nickname before opening the chat
                EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(list.toTypedArray(),object :EMValueCallBack<Map<String,EMUserInfo>>{
                    // Opens one chat per entry in the returned map, using that entry's nickname; a
                    // null or empty map opens nothing.
                    override fun onSuccess(userInfos: Map<String, EMUserInfo>?) {
                        if (!userInfos.isNullOrEmpty()) {
                            for ((_, value) in userInfos) {
                                ChatActivity.userChatStart(
                                    this@RecordListActivity,
                                    it.expertIM,
                                    it.type == 3,
                                    value?.nickname,
                                    isConsultationRecord = true
                                )
                            }
                        }
                    }

                    // Posts to the UI thread so the toast is shown there, whatever thread delivers
                    // the callback.
                    override fun onError(error: Int, errorMsg: String) {
                        runOnUiThread {
                            Toast.makeText(this@RecordListActivity, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    override fun initSubscribe() {
        homeViewModel.listConsultPayToParentResult.observe(this){
            if (it == null) return@observe
            common_swipe.isRefreshing = false
            // A failed refresh stops the spinner and refills the list from the rows still shown.
            // A failed load-more also rolls pageNo back.
            if (it.error != null) {
                if (isLoadMore) {
                    pageNo--
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    list.addAll(adapter?.data.orEmpty())
                }
            }

            it.success?.let {
                // Each page is added after what list already holds; after a refresh list starts
                // empty, so 10 old rows are replaced by the 10 new ones.
                if (it.isNotEmpty()) {
                    list.addAll(it)

                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.setList(list)
                } else {
                    // An empty page with nothing loaded shows the empty list; with rows already
                    // shown it ends paging.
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
