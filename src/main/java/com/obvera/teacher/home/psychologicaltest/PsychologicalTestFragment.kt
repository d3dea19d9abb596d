/*
 * Shows a paged list of psychological tests of one type, loaded through HomeViewModel and drawn by
 * PsychologicalAdapter, with pull-to-refresh and load-more. initData requests the current pageNo,
 * and the list-result observer either appends that page to the shared list or replaces the list,
 * stepping pageNo back when a load-more fails. Taps on an item's child views either confirm a
 * delete or release in a dialog or open a web page. Delete and release results share one observer
 * that posts a refresh event, which this fragment receives on the bus and reloads from page 1.
 */
package com.obvera.teacher.home.psychologicaltest

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.obvera.teacher.network.bean.PsychologicalBean
import kotlinx.android.synthetic.main.fragment_psychological_test.*
import org.greenrobot.eventbus.Subscribe

class PsychologicalTestFragment() : BaseFragment() {
    /**
     * Storing type in the arguments bundle lets the no-argument constructor rebuild the fragment
     * with the same type; the type getter throws through requireArguments if no arguments were
     * ever set.
     */
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }
    val type: Int get() = requireArguments().getInt("type")
    /**
     * Lazy, so the factory reads context only on first use, after the fragment is attached;
     * context!! would throw before that.
     */
    private val homeViewModel by lazy {
        val factory = TeacherViewModelFactory(context!!)
        ViewModelProvider(this, factory)
            .get(HomeViewModel::class.java)
    }

    private lateinit var adapter: PsychologicalAdapter
    /**
     * pageNo is the last page requested; isLoadMore tells the list observer whether a result is
     * appended or replaces the list.
     */
    private var pageNo = 1
    private var isLoadMore = false
    private val list = arrayListOf<PsychologicalBean>()

    // Shared by the delete and release results: on success, toast and trigger a list refresh
    private val resultObserver = Observer<MyResult<String>> {
        if (it == null) return@Observer
        if (it.success != null) {
            Kit.showSuccessToast(it.success)
            BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_PSYCHOLOGICAL_TEST_LIST, null))
        }
    }

    companion object {
        private const val TAG = "PsychologicalTestFragment"
    }

    override fun setLayoutViewId() = R.layout.fragment_psychological_test

    override fun initView() {
        BusUtils.register(this)
        psychological_test_list.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = PsychologicalAdapter()
        psychological_test_list.adapter = adapter
        // The spinner shows before the first request in initData and is cleared when any list
        // result arrives.
        psychological_test_swipe.isRefreshing = true
    }

    override fun initData() {
        homeViewModel.getPsychologicalTestList(pageNo, type)
    }

    override fun initListener() {
        psychological_test_swipe.setOnRefreshListener {
            // Refresh requests page 1; the page number and list are reset only when it arrives,
            // so a failed refresh keeps the pages already loaded.
            isLoadMore = false
            homeViewModel.getPsychologicalTestList(1, type)
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            // pageNo is raised before the request and lowered again in the observer if that page
            // fails, so a retry asks for the same page.
            pageNo += 1
            initData()
        }
        adapter.addChildClickViewIds(
            R.id.delete_img, R.id.edit_test_tv,
            R.id.preview_test_tv
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            val bean = adapter.getItem(position)
            when (view.id) {
                R.id.delete_img -> {
                    val contentText = getString(R.string.ok_to_delete_the_test)
                    showHintDialog(bean, contentText, 1)
                }
                R.id.edit_test_tv -> {
                    // Status "0" asks to release with status 1, and "1" asks to cancel with the
                    // default status, which is sent as "0". Statuses "2" and "3" open WebActivity
                    // in mode 12 with the test id. Any other status does nothing.
                    when (bean.status) {
                        "0" -> {
                            val contentText = getString(R.string.ok_to_the_post_test)
                            showHintDialog(bean, contentText, 2, 1)
                        }
                        "1" -> {
                            val contentText = getString(R.string.ok_to_cancel_the_post_test)
                            showHintDialog(bean, contentText, 2)
                        }
                        "2", "3" -> {
                            WebActivity.start(
                                context!!,
                                null,
                                null,
                                12,
                                bean.id ?: ""
                            )
                        }
                    }
                }
                // Preview passes the test paper id rather than the test id, in mode 23.
                R.id.preview_test_tv -> {
                    WebActivity.start(
                        context!!,
                        null,
                        null,
                        23,
                        bean.testpaperId ?: ""
                    )
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val psychologicalBean = adapter.getItem(position)
            // A tap on the row itself opens NewTestActivity in mode 3 with the tapped item.
            NewTestActivity.start(context!!, 3, psychologicalBean)
        }
    }

    /**
     * type 1 deletes the test, any other type releases it with the given status
     * (a status of -1 or below is sent as "0").
     */
    private fun showHintDialog(
        bean: PsychologicalBean,
        contentText: String,
        type: Int,
        status: Int = -1
    ) {
        val promptDialog = PromptDialog(context)
        promptDialog.isShowCancel(true)
        promptDialog.setContent(contentText)
        promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                if (type == 1) {
                    homeViewModel.deletePsychologicalTest(bean.id ?: "")
                } else {
                    // For example, the release call passes 1 and sends "1", while the cancel call
                    // keeps the default -1 and sends "0".
                    val releaseStatus = if (status > -1) {
                        status.toString()
                    } else {
                        "0"
                    }
                    homeViewModel.releasePsychologicalTest(bean.id ?: "", releaseStatus)
                }
            }

            override fun onCancel() {

            }
        })
        promptDialog.show()
    }

    override fun initSubscribe() {
        homeViewModel.getPsychologicalTestListResult.observe(this, {
            if (it == null) return@observe
            psychological_test_swipe.isRefreshing = false
            if (it.error != null) {
                // A failed first page or refresh only stops the spinner; pageNo and the list stay
                // as they were.
                if (isLoadMore) {
                    pageNo -= 1
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            if (it.success != null) {
                // A page 1 result replaces the pages loaded before it.
                if (!isLoadMore) {
                    pageNo = 1
                    list.clear()
                }
                // An empty page shows an empty list when nothing is loaded, which covers an empty
                // refresh after the clear above. Otherwise it marks the end of load-more so no
                // further pages are requested.
                if (it.success.isNotEmpty()) {
                    // Pages accumulate in this list and the whole list is reset on the adapter
                    // each time.
                    list.addAll(it.success)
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
        })
        // Delete and release use the same observer, so either success reloads the list.
        homeViewModel.deletePsychologicalTestResult.observe(this, resultObserver)
        homeViewModel.releasePsychologicalTestResult.observe(this, resultObserver)
    }

    @Subscribe
    fun refreshData(event: TeacherEvent) {
        // Unlike the swipe refresh, this clears the list and page before requesting, so the old
        // rows stay in the adapter only until the new page 1 arrives.
        if (event.type == TeacherEvent.REFRESH_PSYCHOLOGICAL_TEST_LIST) {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so the destroyed fragment stops receiving
        // refresh events.
        BusUtils.unregister(this)
    }
}
