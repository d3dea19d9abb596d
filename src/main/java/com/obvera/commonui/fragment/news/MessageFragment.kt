/*
 * Shows a paged, pull-to-refresh list of messages for one status value, loading pages through
 * PersonalViewModel and rendering them with MessageAdapter. initView creates the adapter and the
 * shared list, and initData requests page pageNo. The listeners change pageNo, isLoadMore and the
 * list before calling initData again. The observers in initSubscribe add each result to the list,
 * complete or end paging, and step the page back when a request fails. A successful delete reloads
 * from page one, and tapping an item opens its url and marks it read.
 */
package com.obvera.commonui.fragment.news

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.MessageBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PushUrlUtils
import com.obvera.commonutils.utils.SpUtils

class MessageFragment() : BaseFragment() {
    /**
     * The status is stored in arguments so the status getter can still read it after the system
     * recreates the fragment through the no-argument constructor.
     */
    constructor(status: Int) : this() {
        arguments = bundleOf("status" to status)
    }
    /**
     * requireArguments throws if the fragment was built without arguments.
     */
    val status: Int get() = requireArguments().getInt("status")
    companion object {
        private const val TAG = "MessageFragment"
    }

    /**
     * Holds every page received since the last reset, and the whole list is passed to
     * adapter.setList on each successful load.
     */
    private lateinit var list: ArrayList<MessageBean>

    private var pageNo: Int = 1
    private var isLoadMore = false

    /**
     * The view model is created on first use, and context!! throws if the fragment is not attached
     * at that moment.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(context!!)
        )[PersonalViewModel::class.java]
    }

    override fun setLayoutViewId(): Int = R.layout.common_recycler_view
    private lateinit var adapter: MessageAdapter
    override fun initView() {
        adapter = MessageAdapter()
        list = arrayListOf()
        requireView().findViewById<RecyclerView>(R.id.common_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.common_list).adapter = adapter
        // The spinner starts before the first request, and the list result observer turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing = true
    }

    override fun initData() {
        personalViewModel.messageApiGetList(status,pageNo)
    }

    override fun initListener() {
        // A refresh goes back to page one and empties the list, so the next result replaces the
        // content instead of adding to it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).setOnRefreshListener {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            // The page number goes up before the request; if it fails, the observer lowers it
            // again, so a failed page 3 leaves pageNo at 2 and the next load asks for page 3
            // again.
            pageNo+=1
            initData()
        }
        adapter.setOnItemLongClickListener { _, _, position ->

            val data = adapter.getItem(position)
            val promptDialog = PromptDialog(context)
            promptDialog.setTitle(getString(R.string.hint))
            promptDialog.setContent(getString(R.string.confirm_delete))
            promptDialog.isShowCancel(true)
            promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    // The message is deleted only after the user confirms.
                    personalViewModel.deleteMsg(data.id)
                }

                override fun onCancel() {

                }
            })
            promptDialog.show()

            // Returning true marks the long press as handled.
            true
        }
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.getItem(position)
            // Only statuses 1 and 3 react to taps; for these, the item is marked read locally and
            // on the server even when it has no url.
            if(status==1||status==3) {
                data.url?.let {
                    if (it.isNotBlank()) {
                        // Links with this prefix become an event posted as sticky, and other links
                        // open in WebActivity with the stored token put in place of token=null.
                        if (it.startsWith("aivistion")) {
                            val event = PushUrlUtils.toActivity(it)
                            event?.let { it1 -> BusUtils.postSticky(it1) }
                        } else {
                            if (it.contains("token=null")) {
                                data.url = it.replace("token=null", "token=${SpUtils.getStringSp("sp_token")}")
                            }
                            WebActivity.start(context!!, url = data.url)
                        }
                    }
                }
                data.read = 1
                adapter.notifyItemChanged(position)
                personalViewModel.messageApiSaveMsgRead(data.id,2)
            }
        }
    }

    override fun initSubscribe() {
        personalViewModel.messageApiGetListResult.observe(this) {
            if (it == null) {
                return@observe
            }
            // Any result that is not null stops the spinner.
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing = false

            if (it.error != null) {
                if (isLoadMore) {
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                // An error hides the whole list.
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility =
                    View.GONE
            }
            if (it.success != null) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility =
                    View.VISIBLE
                // An empty page shows nothing when no earlier page is loaded; otherwise
                // loadMoreEnd tells the adapter there are no more pages.
                if (it.success!!.isNotEmpty()) {
                    list.addAll(it.success!!)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)
                } else {
                    if (list.isEmpty()) {
                        adapter.setList(list)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility =
                            View.GONE
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }

                }
            }

        }
        personalViewModel.messageApiSaveMsgReadResult.observe(this){
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
            }
            if (it.success != null) {

            }
        }
        personalViewModel.deleteMsgResult.observe(this){
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            if (it.success != null) {
                // After a delete, the list reloads from page one.
                refreshData()

            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
    private fun refreshData(){
        // The reload is skipped while a refresh is already running, so the list is not cleared
        // while that request is still pending.
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe)!=null&&!requireView().findViewById<SwipeRefreshLayout>(
                R.id.common_swipe
            ).isRefreshing){
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }
}
