/*
 * Shows a paged list of stores whose rows can be checked and deleted. Refresh, resume and
 * load-more all go through initData, which asks MineViewModel for a page. The
 * getStoreEmpowerListResult observer then merges that page into list and hands it to
 * AuthorizationAdapter. isLoadMore and pageNo are shared by these paths and must be set before
 * initData runs. The top menu toggles selection mode, and a successful delete reloads from page 1.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.StoreBean
import kotlinx.android.synthetic.main.activity_authorization.*

class AuthorizationActivity : BaseActivity() {
    // Every page loaded so far, in order; the adapter is given this list after each merge.
    private var list: ArrayList<StoreBean> = ArrayList()
    // The last page requested; it only affects load-more requests.
    private var pageNo = 1
    private var adapter: AuthorizationAdapter? = null
    // True when the pending request is a load-more, which decides whether its result is appended
    // or replaces list.
    private var isLoadMore = false

    private val mineViewModel by lazy {
        // Built on first use by the factory and bound to this activity.
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        )[MineViewModel::class.java]
    }

    companion object {
        private const val TAG = "AuthorizationActivity"

        fun start(context: Context) {
            val starter = Intent(context, AuthorizationActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_authorization
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, school_name_status_bar)
        title_tv.text = getString(R.string.authorization_list)
        adapter = AuthorizationAdapter()
        common_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        common_list.adapter = adapter
        common_swipe.isRefreshing = true
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 each time the screen returns, unless a refresh is already running.
        if (common_swipe != null) {
            if (common_swipe.isRefreshing) {
                return
            }
            this.isLoadMore = false
            this.pageNo = 1
            list?.clear()
            initData()
        }
    }

    override fun initData() {
        // A page-1 load leaves selection mode's delete button hidden.
        if (!isLoadMore && btn_cancel.visibility == View.VISIBLE) {
            btn_cancel.visibility = View.GONE
        }
        // Anything but a load-more asks for page 1.
        mineViewModel.getStoreEmpowerList(if (isLoadMore) pageNo else 1)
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

        back_layout.setOnClickListener {
            finish()
        }
        adapter?.addChildClickViewIds(R.id.cb_select)
        adapter?.setOnItemChildClickListener { _, view, position ->
            val bean = adapter?.getItem(position)
            // The CheckBox has already changed its own look, so only the bean is updated here and
            // no rebind is asked for.
            if (view.id == R.id.cb_select) {
                if (bean != null) {
                    bean.isChecked = !bean.isChecked
                }
            }

        }
        adapter?.setOnItemClickListener { _, view, position ->
            val bean = adapter?.getItem(position)
            if (bean != null) {
                // In selection mode a row tap toggles its check; otherwise it opens the profile
                // screen in mode 1 with the bean.
                if (bean.canSelect) {
                    bean.isChecked = !bean.isChecked
                    adapter?.notifyItemChanged(position)
                } else {
                    val bundle = Bundle()
                    bundle.putSerializable("bean", bean)
                    AuthorizationProfileActivity.start(
                        this,
                        1,
                        bundle
                    )
                }
            }
        }

        // Toggles selection mode for all items
        base_menu_layout_1.setOnClickListener {
            // Flips each row's canSelect, so rows show or hide their checkbox, and the delete
            // button is shown or hidden with them.
            adapter?.data!!.forEach {
                it.canSelect = !it.canSelect
            }
            adapter?.notifyDataSetChanged()
            if (btn_cancel.visibility == View.GONE) {
                btn_cancel.visibility = View.VISIBLE
            } else {
                btn_cancel.visibility = View.GONE
            }
        }

        base_menu_layout_2.setOnClickListener {
            AuthorizationProfileActivity.start(this, 2)
        }

        // Deletes the checked items, sent as a comma-separated id list
        btn_cancel.setOnClickListener {
            var ids = ""
            adapter?.data!!.forEach {
                if (it.isChecked) {
                    ids = ids + it.id + ","
                }
            }
            if (TextUtils.isEmpty(ids)) {
                Kit.showErrorToast(R.string.select_prompt)
            } else {
                // Drops the trailing comma, e.g. ids 5 and 9 give "5,9," and then "5,9".
                ids = ids.substring(0, ids.length - 1)
                mineViewModel.deleteEmpower(ids)
            }
        }

    }

    override fun initSubscribe() {
        mineViewModel.getStoreEmpowerListResult.observe(this) {
            if (it == null) {
                return@observe
            }

            common_swipe.isRefreshing = false

            // A failed load-more steps the page back, e.g. from 3 to 2, so the next load-more asks
            // for page 3 again.
            if (it.error != null && isLoadMore) {
                pageNo--
                adapter?.loadMoreModule?.loadMoreComplete()
            }

            val data = it.success
            data?.run {
                // A page 1 result replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                if (data.isNotEmpty()) {
                    // Rows that arrive while selection mode is on get a checkbox too, matching the
                    // rows already shown.
                    if (btn_cancel.visibility == View.VISIBLE) {
                        data.forEach { bean -> bean.canSelect = true }
                    }
                    list.addAll(data)
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.setList(list)
                } else {
                    // An empty page on an empty list shows the empty list; once rows exist, it
                    // marks the end of loading instead.
                    if (list.isEmpty()) {
                        adapter?.setList(list)
                    } else {
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }
                }
            }
        }

        mineViewModel.deleteEmpowerResult.observe(this){
            if (it == null) {
                return@observe
            }
            it.success?.let { msg ->
                Kit.showSuccessToast(msg)
                // Reloads from page 1; because isLoadMore is cleared, initData also hides the
                // delete button.
                onResume()
            }
        }
    }
}
