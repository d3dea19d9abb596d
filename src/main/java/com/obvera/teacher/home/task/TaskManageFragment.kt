/*
 * Shows a paged, pull-to-refresh list of tasks of one type and lets the user open, delete, release
 * or cancel them. The fragment asks HomeViewModel for a page, and the getTaskManageListResult
 * observer merges each answer into the local list, using isLoadMore and pageNo to decide whether
 * to append or replace. Row clicks either open EditTaskActivity or WebActivity, or ask for
 * confirmation in a PromptDialog before calling deleteTask or releaseTask. Their results go to one
 * shared observer, which shows a toast and, on success, posts a REFRESH_TASK_LIST event that this
 * fragment, registered on the bus, handles by reloading page 1.
 */
package com.obvera.teacher.home.task

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.TaskManageBean
import org.greenrobot.eventbus.Subscribe

class TaskManageFragment constructor(): BaseFragment() {
    /**
     * Stores the type in the arguments bundle rather than a field, so the value survives the
     * fragment being recreated through the no-argument constructor.
     */
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * Read on each access; requireArguments throws if the fragment was built without arguments,
     * because the no-argument constructor leaves them unset.
     */
    val type: Int get() = requireArguments().getInt("type")

    private lateinit var adapter: TaskManageAdapter
    /**
     * True while the pending list request is a load-more page; the list observer uses it to append
     * rather than replace, and to roll back pageNo on error.
     */
    private var isLoadMore = false
    private val homeViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(context!!)
        ).get(HomeViewModel::class.java)
    }
    /**
     * Number of the last page requested; it advances before a load-more request and is put back by
     * one if that request fails.
     */
    private var pageNo = 1
    /**
     * Items accumulated from all loaded pages; each result hands this same list to the adapter.
     */
    private val list = mutableListOf<TaskManageBean>()

    override fun setLayoutViewId(): Int = R.layout.fragment_task_manage

    override fun initView() {
        BusUtils.register(this)
        requireView().apply {
            findViewById<RecyclerView>(R.id.task_manage_list).layoutManager = LinearLayoutManager(
                this@TaskManageFragment.context, LinearLayoutManager.VERTICAL, false
            )
            adapter = TaskManageAdapter()
            findViewById<RecyclerView>(R.id.task_manage_list).adapter = adapter
            // Shows the spinner for the first load started by initData; the list observer hides it
            // when any non-null result arrives.
            findViewById<SwipeRefreshLayout>(R.id.task_manage_swipe).isRefreshing = true
        }
    }

    override fun initData() {
        homeViewModel.getTaskManageList(pageNo, type)
    }

    override fun initListener() {
        requireView().apply {
            findViewById<SwipeRefreshLayout>(R.id.task_manage_swipe).setOnRefreshListener {
                // Refresh requests page 1; the page number and list are reset only when it
                // arrives, so a failed refresh keeps the pages already loaded.
                isLoadMore = false
                homeViewModel.getTaskManageList(1, type)
            }

            // Example: with pages 1 and 2 loaded, pageNo becomes 3 and initData requests page 3
            // for the current type.
            adapter.loadMoreModule.setOnLoadMoreListener {
                isLoadMore = true
                pageNo++
                initData()
            }

            adapter.addChildClickViewIds(R.id.completed_tv, R.id.delete_img, R.id.edit_assignment_tv, R.id.cancel_tv)
            // Only the four views registered above reach this handler; a completed task opens a
            // web page with type 7 and the task id, or an empty id when it is null.
            adapter.setOnItemChildClickListener { _, view, position ->
                val bean = adapter.getItem(position)
                when(view.id) {
                    R.id.completed_tv -> {
                        WebActivity.start(context = this@TaskManageFragment.context!!, type = 7, id = bean.id ?:"")
                    }
                    R.id.delete_img -> {
                        showHintDialog(bean, getString(R.string.ok_to_delete_the_task), 1)
                    }
                    R.id.cancel_tv,  -> {
                        showHintDialog(bean, getString(R.string.ok_to_cancel_the_post_task), 2)
                    }
                    R.id.edit_assignment_tv -> {
                        // The edit button's action depends on the status: 0 and 1 ask to release
                        // or cancel, 2 and 3 open the editor in modes 3 and 4, and other statuses
                        // do nothing.
                        when(bean.status) {
                            "0" -> { // 释放任务
                                showHintDialog(bean, getString(R.string.ok_to_the_post_task), 3)
                            }
                            "1" -> { // 取消发布任务
                                showHintDialog(bean, getString(R.string.ok_to_cancel_the_post_task), 2)
                            }
                            "2" -> {
                                EditTaskActivity.start(this@TaskManageFragment.context!!, bean, 3)
                            }
                            "3" -> {
                                EditTaskActivity.start(this@TaskManageFragment.context!!, bean, 4)
                            }
                            else -> {}
                        }
                    }
                }
            }

            adapter.setOnItemClickListener { _, _, position ->
                val bean = adapter.getItem(position)
                // Each status from 0 to 3 maps to editor modes 1 to 4; rows with any other status
                // ignore the click.
                when(bean.status) {
                    "0" -> {
                        EditTaskActivity.start(this@TaskManageFragment.context!!, bean, 1)
                    }
                    "1" -> {
                        EditTaskActivity.start(this@TaskManageFragment.context!!, bean, 2)
                    }
                    "2" -> {
                        EditTaskActivity.start(this@TaskManageFragment.context!!, bean, 3)
                    }
                    "3" -> {
                        EditTaskActivity.start(this@TaskManageFragment.context!!, bean, 4)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * types selects the action run on confirm: 1 deletes, 2 calls releaseTask with "3" and 3 calls
     * releaseTask with "1"; cancelling does nothing. Null ids are sent as empty strings.
     */
    private fun showHintDialog(item: TaskManageBean, contentStr: String, types: Int) {
        val promptDialog = PromptDialog(context)
        promptDialog.isShowCancel(true)
        promptDialog.setContent(contentStr)
        promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                when (types) {
                    1 -> {
                        homeViewModel.deleteTask(item.id ?: "")
                    }
                    2 -> {
                        homeViewModel.releaseTask(item.id?:"", "3")
                    }
                    3 -> {
                        homeViewModel.releaseTask(item.id?:"", "1")
                    }
                }
            }

            override fun onCancel() {
            }
        })
        promptDialog.show()
    }

    override fun initSubscribe() {
        homeViewModel.apply {
            getTaskManageListResult.observe(this@TaskManageFragment) { data ->
                when(data) {
                    null -> return@observe
                    else -> {
                        // Error and success both stop the refresh spinner.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.task_manage_swipe).isRefreshing = false
                        data.error?.let {
                            // A failed load-more undoes the page advance, so the next attempt asks
                            // for the same page again; a failed refresh leaves the list unchanged.
                            if (isLoadMore) {
                                pageNo--
                                adapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        data.success?.let {
                            // A page 1 result replaces the pages loaded before it.
                            if (!isLoadMore) {
                                pageNo = 1
                                list.clear()
                            }
                            // Example: a non-empty page is appended and shown; an empty page on an
                            // empty list shows the empty list, while an empty page after loaded
                            // items marks loading as ended.
                            if (it.isNotEmpty()) {
                                list.addAll(it)
                                adapter.loadMoreModule.loadMoreComplete()
                                adapter.setList(list)
                            } else {
                                if (list.isEmpty()) {
                                    adapter.setList(list)
                                } else {
                                    adapter.loadMoreModule.loadMoreEnd()
                                }
                            }
                        }
                    }
                }
            }

            // Both actions share one observer because their results are handled the same way.
            deleteTaskResult.observe(this@TaskManageFragment, resultObserver)
            releaseTaskResult.observe(this@TaskManageFragment, resultObserver)
        }
    }

    /**
     * Declared after initSubscribe, but property initializers run at construction, so the observer
     * exists before it is attached.
     */
    private val resultObserver = Observer<MyResult<String>> { data ->
        when(data) {
            null -> return@Observer
            else -> {
                data.error?.let {
                    Kit.showErrorToast(it)
                }

                data.success?.let {
                    Kit.showSuccessToast(it)
                    // Success triggers a reload through the bus, which reaches refreshData here as
                    // well as any other subscriber registered for TeacherEvent.
                    BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_TASK_LIST, null))
                }
            }
        }
    }

    /**
     * Called through the event bus; other event types are ignored.
     */
    @Subscribe
    fun refreshData(data: TeacherEvent) {
        when(data.type) {
            TeacherEvent.REFRESH_TASK_LIST -> {
                // The list is cleared first so that page 1 replaces the old items instead of
                // being appended to them.
                isLoadMore = false
                pageNo = 1
                list.clear()
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView, so events stop reaching this fragment after it is
        // destroyed.
        BusUtils.unregister(this)
    }

    companion object {
        private const val TAG = "TaskManageFragment"
    }
}
