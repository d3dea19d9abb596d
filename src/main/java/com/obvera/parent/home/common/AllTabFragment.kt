/*
 * Shows one paged list inside a tab, chosen by type: activities, work, tasks, plans, psychological
 * tests, health education or messages. It also routes taps on rows and buttons to other screens or
 * actions. init picks the adapter and initView binds it. initData requests page pageNo for the
 * type, and the reply comes back through the LiveData observers set in initSubscribe. Each
 * observer appends the page to list and pushes a filtered copy to the adapter. pageNo, isLoadMore
 * and list are shared by every path: pull-to-refresh, onResume and successful delete or mark-read
 * reset them to page 1, and load-more advances them.
 */
package com.obvera.parent.home.common

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.utils.Kit
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.adapter.HealthTypeMoreAdapter
import com.obvera.parent.home.adapter.PsychologicalTestAdapter
import com.obvera.parent.home.myactive.MyActiveAdapter
import com.obvera.parent.home.myplan.MyPlanAdapter
import com.obvera.parent.home.myplan.PlanAddActivity
import com.obvera.parent.home.myplan.PlanDetailActivity
import com.obvera.parent.home.mytask.MyTaskAdapter
import com.obvera.parent.home.mywork.SportWorkAdapter
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.network.bean.MessageBean
import com.obvera.parent.network.bean.ParentManageBean
import com.obvera.parent.network.bean.PlanBean
import com.obvera.parent.network.bean.WorkBean
import com.obvera.parent.news.MessageAdapterParent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 健康之窗children列表
 */
class AllTabFragment( val type : Int, val status: Int,private val classTypeId: String = "") : BaseFragment() {

    /**
     * Scoped to this fragment by ViewModelProvider(this), so each tab instance has its own
     * HomeViewModel and its observers only see its own requests. It is created lazily on first
     * use, and context!! requires the fragment to be attached by then.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(context!!)).get(
            HomeViewModel::class.java
        )
    }

    /**
     * Uses the same fragment scope; it carries the side actions, deleting a plan and marking a
     * message read, whose successful results call refreshData.
     */
    internal val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(context!!)).get(MineViewModel::class.java)
    }

    /**
     * One-based page index sent with every list request. Refresh paths reset it to 1, load-more
     * increments it, and a failed load-more decrements it again so the same page is asked for next
     * time.
     */
    private var pageNo = 1

    /**
     * Read by each observer's error branch: pageNo is rolled back only when the failed request was
     * a load-more, never for a page-1 load.
     */
    private var isLoadMore = false
    //适配器数据
    private lateinit var adapter: BaseQuickAdapter<*, BaseViewHolder>
    /**
     * Holds every page received since the last reset. The adapter is always given the whole
     * accumulated list, so it shows pages 1 to pageNo together. For example, pages of 10 and 4
     * items give 14 rows after the second load.
     */
    private lateinit var list : ArrayList<Any>


    override fun setLayoutViewId(): Int = R.layout.common_recycler_view
    /**
     * Must run before initView and initListener, because both read the lateinit adapter. type has
     * to match one of these branches, or adapter and list stay uninitialised. Types 5 to 8 share
     * one adapter, and 9 and 10 share another.
     */
    override fun init() {
        when(type){
            1->{
                //活动
                adapter = MyActiveAdapter()
                list = ArrayList()
            }
            2->{
                //作业
                adapter = SportWorkAdapter()
                list = ArrayList()
            }
            3->{
                //任务
                adapter = MyTaskAdapter()
                list = ArrayList()
            }
            4->{
                //计划
                adapter = MyPlanAdapter()
                list = ArrayList()
            }
            5,6,7,8->{
                //心理测试
                adapter = PsychologicalTestAdapter()
                list = ArrayList()
            }
            9,10->{
                //健康教育
                adapter = HealthTypeMoreAdapter()
                list = ArrayList()
            }
            // MESSAGE has its own branch; its status is passed straight through as the message
            // filter.
            MESSAGE->{
                //消息  status -> 1-未读 2-已读 3-全部
                adapter = MessageAdapterParent()
                list = ArrayList()
            }
        }
    }

    /**
     * The spinner is switched on before any data exists; whichever observer receives the first
     * result switches it off.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.common_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.common_list).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing = true
    }

    /**
     * Only sends the request for the current pageNo. The data arrives asynchronously through the
     * matching observer in initSubscribe. Types 1 and 10 both call actInfoGetList, type 1 with
     * status and 1 and type 10 with 0 and 2, so one observer answers both.
     */
    override fun initData() {
        when(type){
            1->{
                //活动
                homeViewModel.actInfoGetList(pageNo, status,1)
            }
            2->{
                //作业
                homeViewModel.getPhysicalEducationList(status,pageNo,10,"")
            }
            3->{
                //任务
                homeViewModel.getTaskManageList(pageNo,status)
            }
            4->{
                //计划
                homeViewModel.planApiGetList(pageNo,status)
            }
            8->{
                //心理测试
                homeViewModel.testProjectGetList(pageNo,status)
            }
            9->{
                //健康教育
                homeViewModel.getHealthTypeMoreList(pageNo,classTypeId)
            }
            10->{
                //健康教育
                homeViewModel.actInfoGetList(pageNo,0,2)
            }
            MESSAGE->{
                //消息  status -> 1-未读 2-已读 3-全部
                homeViewModel.messageApiGetList(status,pageNo)
            }
        }
    }

    /**
     * Wires pull-to-refresh, load-more and the click handlers. It touches adapter, so it depends
     * on init having run.
     */
    override fun initListener() {
        //下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).setOnRefreshListener {
            // Clearing list before reloading page 1 keeps the fresh page from being appended after
            // stale rows. Clearing isLoadMore keeps a failed reload from decrementing pageNo below
            // 1.
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
        //加载更多
        adapter.loadMoreModule.setOnLoadMoreListener {
            // pageNo moves forward before the request. If the request fails, the observer moves it
            // back: for example 3 becomes 4, fails, and returns to 3.
            isLoadMore = true
            pageNo++
            initData()
        }
        //子条目点击
        adapter.addChildClickViewIds(R.id.tv_button)
        // Only the plan tab reports taps on the delete and make-up buttons; every other type
        // reports taps on tv_button alone.
        if(type == 4){
            adapter.addChildClickViewIds(R.id.tv_bin)
            adapter.addChildClickViewIds(R.id.tv_button_completion)
        }

        //子条目点击
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                // What tv_button does depends on both the tab type and the status the tab was
                // built with. Each branch casts the item to the bean its adapter holds, so type
                // and adapter must stay paired as in init.
                R.id.tv_button->{
                    when(type){
                        1->{
                            //活动
                            val bean = adapter.getItem(position) as HealthClassBean
                            CommonWebActivity.start(context!!,"","",1,bean.id,0,"",bean.status.toInt(),bean.motionName,0.0,bean.completeStatus)
                        }
                        2->{
                            //作业
                            val bean = adapter.getItem(position) as WorkBean
                            // Statuses 1 and 2 start EnterActivity with identical arguments; any
                            // other status does nothing.
                            when(status){
                                //未完成 订阅作业
                                1 -> activity?.let { EnterActivity.start(it, bean.taskId,type,bean.motionTargetList,bean.motionName) }
                                //已完成 补打卡作业
                                2 -> activity?.let { EnterActivity.start(it, bean.taskId,type,bean.motionTargetList,bean.motionName) }
                            }
                        }
                        3 ->{
                            val bean = adapter.getItem(position) as ParentManageBean
                            // Status 2 opens the reply screen only when taskName is non-null.
                            // Status 3 opens WebActivity with code 24 and the id as text.
                            when(status){
                                //未完成 去打卡
                                2 -> activity?.let { bean.taskName?.let { it1 ->
                                    ReplyTaskActivity.start(
                                        it,
                                        bean.id.toInt(),
                                        it1
                                    )
                                } }
                                //已完成 查看打卡记录
                                3 -> activity?.let { WebActivity.start(it, "", "", 24, bean.id.toString()) }
                            }
                        }
                        4->{
                            val bean = adapter.getItem(position) as PlanBean
                            // Status 0 opens PlanAddActivity in mode 2 with the plan id and plan
                            // type. Statuses 1 and 2 open WebActivity with codes 14 and 15.
                            when(status){
                                //未完成 编辑
                                0 -> activity?.let { PlanAddActivity.start(it,2,bean.id.toString(),bean.type) }
                                //已完成 填写评分记录
                                1 -> activity?.let { WebActivity.start(it, "", "", 14, bean.id.toString()) }

                                2 -> activity?.let { WebActivity.start(it, "", "", 15, bean.id.toString()) }
                            }
                        }
                        8->{
                            val bean = adapter.getItem(position) as ParentManageBean
                            // The web code comes from the item's own status, not the tab status: 2
                            // gives 8, 3 gives 9, and anything else gives 0. For example, an item
                            // whose status is "3" opens code 9.
                            val intType = when(bean.status.toInt()){
                                //完成测评
                                2->{
                                    8
                                }
                                //查看测评
                                3->{
                                    9
                                }
                                else->0
                            }
                            WebActivity.start(context!!,"","",intType,bean.id)
                        }
                    }
                }
                // Deletion waits for confirmation. The plan is looked up only inside onConfirm,
                // and the result comes back through deletePlanResult, which reloads the list.
                R.id.tv_bin->{
                    if(type == 4){
                        //计划 删除
                        val dialog = PromptDialog(context)
                        dialog.setTitle(getString(R.string.hint))
                        dialog.setContent(getString(R.string.confirm_delete))
                        dialog.isShowCancel(true)
                        dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                            override fun onCancel() {}

                            override fun onConfirm() {
                                // Uses the position captured when the row was tapped; cancelling
                                // does nothing.
                                val bean = adapter.getItem(position) as PlanBean
                                mineViewModel.deletePlan(bean.id.toString())
                            }

                        })
                        dialog.show()

                    }
                }
                // Reachable only on the plan tab, since only type 4 registers this id. It opens
                // the same web code 15 that tv_button uses for plan status 2.
                R.id.tv_button_completion->{
                    //计划  补打卡
                    val bean = adapter.getItem(position) as PlanBean
                    activity?.let { WebActivity.start(it, "", "", 15, bean.id.toString()) }
                }
            }
        }

        // 条目点击
        adapter.setOnItemClickListener { _, _, position ->
            when(type){
                // A row tap on an activity opens the same screen as its tv_button, with money
                // fixed at 0.0. Type 10 below passes bean.money instead.
                1->{
                    //活动
                    val bean = adapter.getItem(position) as HealthClassBean
                    CommonWebActivity.start(context!!,"","",1,bean.id,0,"",bean.status.toInt(),bean.motionName,0.0,bean.completeStatus)
                }
                2 -> {
                    val bean = adapter.getItem(position) as WorkBean
                    // A work row opens the detail screen with task id, record id and the tab
                    // status. It is skipped if the fragment has no context.
                    context?.let { ContentDetailActivity.start(it, type, bean.taskId, bean.recordId,status) }
                }
                // A task row always opens web code 24, whatever the tab status, unlike the button,
                // which depends on status.
                3 -> {
                    val bean = adapter.getItem(position) as ParentManageBean
                    activity?.let { WebActivity.start(it, "", "", 24, bean.id.toString()) }
                }
                4->{
                    //计划
                    val bean = adapter.getItem(position) as PlanBean
                    context?.let { PlanDetailActivity.Companion.start(it,bean.id.toString()) }
                }
                8->{
                    // Same status-to-code mapping as the tv_button branch for type 8.
                    val bean = adapter.getItem(position) as ParentManageBean
                    val intType = when(bean.status.toInt()){
                        //完成测评
                        2->{
                            8
                        }
                        //查看测评
                        3->{
                            9
                        }
                        else->0
                    }
                    WebActivity.start(context!!,"","",intType,bean.id)
                }
                9->{
                    val bean = adapter.getItem(position) as HealthClassBean
                    // A null id is sent as an empty string rather than skipping the call.
                    WebActivity.start(context!!,"","",3,bean.id?:"")
                }
                10->{
                    //健康教育
                    val bean = adapter.getItem(position) as HealthClassBean
                    CommonWebActivity.start(context!!,"","",1,bean.id,0,"",bean.status.toInt(),bean.motionName,bean.money,bean.completeStatus)
                }
                MESSAGE->{
                    //点击全部 和 未读阅读
                    val bean = adapter.getItem(position) as MessageBean
                    // Only the unread and all tabs send the read mark (value 2); on the read tab a
                    // tap does nothing. A success reloads the list through
                    // messageApiSaveMsgReadResult.
                    if(status == 1||status == 3){
                        mineViewModel.messageApiSaveMsgRead(bean.id,2)
                    }

                }

            }
        }
    }

    /**
     * Every list observer follows the same steps. It stops the spinner. On error, it undoes a
     * pending load-more and hides the list. On success, it shows the list; a non-empty page is
     * appended, the load-more state is completed and the adapter gets the filtered list. An empty
     * first page clears the adapter and hides the list, while an empty later page marks load-more
     * as ended. Observers are bound to this fragment as lifecycle owner.
     */
    override fun initSubscribe() {
        //体卫艺-活动 列表
        homeViewModel.actInfoGetListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            // Error and success are checked separately, so a result carrying both would hide the
            // list and then show it again.
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    // Example: a load-more from page 2 to 3 fails, pageNo drops back to 2, and the
                    // next scroll requests page 3 again.
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            val items = result.success
            if(items != null){
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                // This observer serves both types that call actInfoGetList; any type other than 1
                // is handled with the health education adapter.
                if(type == 1) {

                    if (items.isNotEmpty()) {
                        list.addAll(items)
                        (adapter as MyActiveAdapter).loadMoreModule.loadMoreComplete()
                        //设置条目数据
                        (adapter as MyActiveAdapter).setList(list.filterIsInstance<HealthClassBean>())

                    }else {
                        // An empty list means even page 1 came back empty: setList with no items
                        // clears the rows before the container is hidden.
                        if (list.isEmpty()) {
                            (adapter as MyActiveAdapter).setList(list.filterIsInstance<HealthClassBean>())
                            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility =
                                View.GONE
                        } else {

                            (adapter as MyActiveAdapter).loadMoreModule.loadMoreEnd()
                        }
                    }
                }else{
                    if (items.isNotEmpty()) {
                        list.addAll(items)
                        (adapter as HealthTypeMoreAdapter).loadMoreModule.loadMoreComplete()
                        //设置条目数据
                        (adapter as HealthTypeMoreAdapter).setList(list.filterIsInstance<HealthClassBean>())

                    }else {
                        if (list.isEmpty()) {
                            (adapter as HealthTypeMoreAdapter).setList(list.filterIsInstance<HealthClassBean>())
                            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility =
                                View.GONE
                        } else {

                            (adapter as HealthTypeMoreAdapter).loadMoreModule.loadMoreEnd()
                        }
                    }
                }

            }
        })

        //体卫艺 作业列表
        homeViewModel.getPhysicalEducationListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            val items = result.success
            if(items != null){
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                if(items.isNotEmpty()){
                    // Each item of the new page is stamped with the tab's status before it is
                    // stored.
                    items.forEach {
                        it.status = status
                    }
                    list.addAll(items)
                    (adapter as SportWorkAdapter).loadMoreModule.loadMoreComplete()
                    //设置条目数据
                    (adapter as SportWorkAdapter).setList(list.filterIsInstance<WorkBean>())

                }else{
                    if(list.isEmpty()){
                        (adapter as SportWorkAdapter).setList(list.filterIsInstance<WorkBean>())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
                    }else{

                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })


        //七项任务 任务管理
        homeViewModel.getTaskManageListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            val items = result.success
            if(items != null){
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                if(items.isNotEmpty()){
                    list.addAll(items)
                    // Stamps completionStatus on every stored item, earlier pages included, all
                    // with the same tab status.
                    list.forEach { l ->
                        (l as ParentManageBean).completionStatus = status
                    }
                    adapter.loadMoreModule.loadMoreComplete()
                    (adapter as MyTaskAdapter).setList(list.filterIsInstance<ParentManageBean>())
                }else{
                    if(list.isEmpty()){
                        (adapter as MyTaskAdapter).setList(list.filterIsInstance<ParentManageBean>())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
                    }else{
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })

        //心理测试列表
        homeViewModel.testProjectGetListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            result.success?.let { items ->
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                if(items.isNotEmpty()){
                    list.addAll(items)
                    // As with tasks, every accumulated item gets the tab status as
                    // completionStatus after each page.
                    list.forEach { l->
                        (l as ParentManageBean).completionStatus = status
                    }
                    adapter.loadMoreModule.loadMoreComplete()
                    (adapter as PsychologicalTestAdapter).setList(list.filterIsInstance<ParentManageBean>())
                }else{
                    if(list.isEmpty()){
                        (adapter as PsychologicalTestAdapter).setList(list.filterIsInstance<ParentManageBean>())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
                    }else{
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })

        //健康教育列表
        homeViewModel.getHealthTypeMoreListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            result.success?.let { moreResult ->
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                // The health education reply is an object, and only its hvideoDoList is treated as
                // the page of rows.
                if(moreResult.hvideoDoList.isNotEmpty()){
                    list.addAll(moreResult.hvideoDoList)
                    adapter.loadMoreModule.loadMoreComplete()
                    (adapter as HealthTypeMoreAdapter).setList(list.filterIsInstance<HealthClassBean>())
                }else{
                    if(list.isEmpty()){
                        (adapter as HealthTypeMoreAdapter).setList(list.filterIsInstance<HealthClassBean>())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
                    }else{
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })

        //计划列表
        homeViewModel.planApiGetListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            result.success?.let { items ->
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                if(items.isNotEmpty()){
                    list.addAll(items)
                    adapter.loadMoreModule.loadMoreComplete()
                    (adapter as MyPlanAdapter).setList(list.filterIsInstance<PlanBean>())
                }else{
                    if(list.isEmpty()){
                        (adapter as MyPlanAdapter).setList(list.filterIsInstance<PlanBean>())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
                    }else{
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })

        //删除计划
        mineViewModel.deletePlanResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error
            // On success the returned message is toasted and the list reloads from page 1, so the
            // deleted plan disappears.
            result.success?.let { msg->
                Kit.showSuccessToast(msg)
                //刷新数据
                refreshData()
            }
        })

        //消息列表
        homeViewModel.messageApiGetListResult.observe(this, Observer { result ->
            result ?: return@Observer
            //关闭下载刷新框
            requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =
                false
            result.error?.let {
                //加载更多
                if(isLoadMore){
                    pageNo--
                    adapter.loadMoreModule.loadMoreComplete()
                }
                //隐藏布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
            }
            result.success?.let { items ->
                //显示布局
                requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.VISIBLE

                if(items.isNotEmpty()){
                    list.addAll(items)
                    adapter.loadMoreModule.loadMoreComplete()
                    (adapter as MessageAdapterParent).setList(list.filterIsInstance<MessageBean>())
                }else{
                    if(list.isEmpty()){
                        (adapter as MessageAdapterParent).setList(list.filterIsInstance<MessageBean>())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe).visibility = View.GONE
                    }else{
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })

        mineViewModel.messageApiSaveMsgReadResult.observe(this, Observer {result->
            result ?: return@Observer
            result.error
            // Reloading from page 1 lets the tapped message change its read state or leave the
            // unread tab.
            result.success?.let {
                refreshData()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, including on return from any screen opened by
        // the click handlers.
        refreshData()
    }

    private fun refreshData(){
        // Skips the reload while the spinner is showing. At that point a request is still pending,
        // and its reply would also be appended to list.
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.common_swipe) != null&&!requireView().findViewById<SwipeRefreshLayout>(
                R.id.common_swipe
            ).isRefreshing
        ){
            isLoadMore=false
            pageNo=1
            // Same reset as pull-to-refresh: page 1, not a load-more, and no stored rows.
            list.clear()
            initData()
        }
    }

    companion object {
        /**
         * 0X0B is 11, one past the numeric types 1 to 10, so the when branches never collide.
         */
        private const val MESSAGE = 0X0B
        private const val TAG="AllTabFragment"
    }


}
