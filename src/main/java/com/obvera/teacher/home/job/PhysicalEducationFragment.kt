/*
 * Shows a paged, pull-to-refresh list of physical education jobs, filtered by the status passed to
 * the constructor, and lets the user delete, post, cancel posting, view or edit each job. Requests
 * go through HomeViewModel. Its list result is observed in initSubscribe, where pageNo, isLoadMore
 * and the shared list decide whether a page is appended, replaces the list, or is rolled back. A
 * successful delete or post/cancel posts a REFRESH_JOB_LIST event on the bus, and refreshData
 * reloads from page 1 when it receives that event. initListener relies on the lateinit adapter
 * that initView creates.
 */
package com.obvera.teacher.home.job

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.PhysicalEducationBean
import org.greenrobot.eventbus.Subscribe

class PhysicalEducationFragment(val type:Int): BaseFragment() {

    companion object { private const val TAG = "NewlyCreatedFragment" }

    private lateinit var adapter: PhysicalEducationAdapter
    /**
     * Set before each list request. It tells the observer whether a result appends to the list or
     * replaces it, and whether a failure should roll pageNo back.
     */
    private var isLoadMore: Boolean = false
    /**
     * Created on first use; context!! means first use must come while the fragment is attached.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(context!!)).get(
            HomeViewModel::class.java)
    }
    private var pageNo = 1   // 页码
    /**
     * Holds every page loaded so far and is handed whole to the adapter on each update.
     */
    private val list = ArrayList<PhysicalEducationBean>()

    override fun setLayoutViewId(): Int { return R.layout.fragment_physical_education }

    override fun initView() {
        // Paired with the unregister in onDestroy so refreshData receives bus events only while
        // the fragment lives.
        BusUtils.register(this)
        requireView().findViewById<RecyclerView>(R.id.physical_education_list).layoutManager = LinearLayoutManager(
            this.context, RecyclerView.VERTICAL, false
        )
        adapter = PhysicalEducationAdapter()
        requireView().findViewById<RecyclerView>(R.id.physical_education_list).adapter = adapter
        // Shows the spinner until the first list result arrives, since initData starts the first
        // load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.physical_education_swipe).isRefreshing = true
    }

    override fun initData() {
        // Requests whatever pageNo currently holds. It is reused for the first load, for load-more
        // and for bus refreshes.
        homeViewModel.getPhysicalEducationList(status = type, pageNum = pageNo)
    }

    override fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.physical_education_swipe).setOnRefreshListener {
            // Refresh requests page 1; the page number and list are reset only when it arrives,
            // so a failed refresh keeps the pages already loaded.
            isLoadMore = false
            homeViewModel.getPhysicalEducationList(status = type, pageNum = 1)
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore =true
            // pageNo is advanced before the request. For example, with page 2 shown it becomes 3,
            // and a failed load sets it back to 2 in the observer.
            ++pageNo
            initData()
        }
        // Only these registered child views trigger the child click listener below.
        adapter.addChildClickViewIds(R.id.completed_tv,R.id.delete_img,R.id.edit_assignment_tv)
        adapter.setOnItemChildClickListener{ _, view, position ->
            val bean = adapter.getItem(position)
            when(view.id){
                R.id.delete_img -> { //删除
                    val hintTxt = getString(R.string.ok_to_delete_the_job)
                    showHintDialog(bean, hintTxt, type = 1)
                }
                R.id.edit_assignment_tv -> { //编辑任务
                    // Status 1 asks to post and 2 asks to cancel posting; 3 and 4 open the web
                    // view with dataType 2; other statuses do nothing.
                    when(bean.status){
                        "1"->{ showHintDialog(bean, getString(R.string.ok_to_the_post_job), type = 2) }
                        "2"->{ showHintDialog(bean, getString(R.string.ok_to_cancel_the_post_job), type = 2) }
                        "3","4"->{ WebActivity.start(context!!, type = 4, id = bean.id ?: "", dataType = 2) }
                    }
                }
                R.id.completed_tv -> { //查看任务
                    WebActivity.start(context!!, type = 4, id = bean.id ?: "", dataType = 1)
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.getItem(position)
            // Status "1" opens the editor without the extra flag; every other status passes true.
            if(bean.status=="1")
                EditJobActivity.start(context!!,bean)
            else
                EditJobActivity.start(context!!,bean,true)
        }
    }

    /**
     * type 1 deletes the job; any other value posts or cancels posting using the job's current
     * status. A null id is sent as an empty string.
     */
    private fun showHintDialog(bean: PhysicalEducationBean, dialogContent:String, type:Int){
        val dialog = PromptDialog(context)
        dialog.isShowCancel(true)
        dialog.setContent(dialogContent)
        dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                if(type==1){
                    homeViewModel.deleteJob(bean.id ?: "")
                }else{
                    homeViewModel.releaseJob(bean.id ?: "", bean.status)
                }
            }
            override fun onCancel() { }
        })
        dialog.show()
    }

    override fun initSubscribe() {
        homeViewModel.getPhysicalEducationListResult.observe(this, Observer { result ->
            result ?: return@Observer
            // Stops the spinner on both failure and success.
            requireView().findViewById<SwipeRefreshLayout>(R.id.physical_education_swipe).isRefreshing = false
            result.error?.let {
                // A failed refresh changes neither pageNo nor the list.
                if(isLoadMore){
                    --pageNo
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            result.success?.let {
                // A page 1 result replaces the pages loaded before it.
                if(!isLoadMore){
                    pageNo = 1
                    list.clear()
                }
                if(it.content.isNotEmpty()){
                    list.addAll(it.content)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)
                }else{
                    // An empty page on an empty list still calls setList, so the adapter shows no
                    // items. An empty page after earlier pages instead tells the adapter that no
                    // more pages exist.
                    if(list.isEmpty())
                        adapter.setList(list)
                    else
                        adapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
        homeViewModel.deleteJobResult.observe(this){
            it?.error?.let { e -> Kit.showErrorToast(e) }
            it?.success?.let { it1 ->
                Kit.showSuccessToast(it1)
                // Reaches refreshData in this fragment and in any other registered subscriber, so
                // each of them reloads from page 1.
                BusUtils.post(TeacherEvent(type = TeacherEvent.REFRESH_JOB_LIST))
            }
        }
        homeViewModel.releaseJobResult.observe(this){
            it?.error?.let { e -> Kit.showErrorToast(e) }
            it?.success?.let { it1 ->
                Kit.showSuccessToast(it1)
                BusUtils.post(TeacherEvent(type = TeacherEvent.REFRESH_JOB_LIST))
            }
        }
    }

    @Subscribe
    fun refreshData(event: TeacherEvent){
        if(event.type == TeacherEvent.REFRESH_JOB_LIST){
            // Unlike swipe refresh, this clears the list at once, before the new page arrives.
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }
}
