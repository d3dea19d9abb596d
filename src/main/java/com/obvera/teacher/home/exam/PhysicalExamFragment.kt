/*
 * Shows one type of physical exam as a pull-to-refresh, paged list and sends row actions to
 * editing, grade entry, a web page, deletion or ending the exam. Requests go through
 * HomeViewModel, and their results come back as LiveData observed in initSubscribe. Refresh,
 * load-more, end-exam success and the REFRESH_EXAM_LIST bus event each set the page counter, the
 * append flag and the list before a page is requested.
 */
package com.obvera.teacher.home.exam

import androidx.core.os.bundleOf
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
import com.obvera.teacher.network.bean.PhysicalExamBean
import org.greenrobot.eventbus.Subscribe

class PhysicalExamFragment() : BaseFragment() {
    /**
     * Stores the type in the arguments bundle, so the value is still there when the system
     * recreates the fragment through the no-argument constructor.
     */
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * requireArguments throws IllegalStateException if the fragment has no arguments, so type is
     * readable only after the Int constructor has run.
     */
    val type: Int get() = requireArguments().getInt("type")

    private val homeViewModel by lazy {
        ViewModelProvider(this,TeacherViewModelFactory(requireContext()))[HomeViewModel::class.java]
    }

    /**
     * The page most recently requested. Load-more increments it before requesting, and a failed
     * load-more decrements it again.
     */
    private var pageNo = 1

    /**
     * Tells the list observer whether a result is appended (true) or replaces the list (false);
     * every path except load-more sets it to false.
     */
    private var isLoadMore = false

    private lateinit var adapter: PhysicalExamAdapter

    private val list = ArrayList<PhysicalExamBean>()

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_physical_exam
    }

    override fun initView() {
        // Paired with the unregister in onDestroy; refreshData receives bus events only while the
        // fragment is registered.
        BusUtils.register(this)
        requireView().findViewById<RecyclerView>(R.id.physical_exam_list).run {
            layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
            adapter = PhysicalExamAdapter().also {
                this@PhysicalExamFragment.adapter = it
            }
        }
        // Shows the spinner for the first load; the list observer turns it off on both success and
        // error.
        requireView().findViewById<SwipeRefreshLayout>(R.id.physical_exam_swipe).isRefreshing = true
    }

    override fun initData() {
        // Requests whatever pageNo currently holds, so callers must set pageNo and isLoadMore
        // first.
        homeViewModel.getPhysicalExamList(type,pageNo)
    }

    override fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.physical_exam_swipe)
            .setOnRefreshListener {
                // Refresh requests page 1; the page number and list are reset only when it
                // arrives, so a failed refresh keeps the pages already loaded.
                isLoadMore = false
                homeViewModel.getPhysicalExamList(type, 1)
            }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            // Example: with pages 1 and 2 loaded, pageNo becomes 3 and page 3 is requested; if
            // that fails, the observer puts pageNo back to 2.
            pageNo += 1
            initData()
        }
        adapter.addChildClickViewIds(R.id.delete_img,R.id.edit_tv,R.id.end_tv)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when(view.id){
                R.id.delete_img -> {
                    val content = getString(R.string.confirm_to_delete_exam)
                    showHintDialog(item,content)
                }
                R.id.edit_tv -> {
                    when(item.status){
                        "1" -> {
                            EditExamActivity.start(requireContext(),item)
                        }
                        "2" -> {
                            activity ?: return@setOnItemChildClickListener
                            // Copies each target's id into targetId before the list is passed to
                            // grade entry.
                            item.motionTargetList.forEach {
                                it.targetId = it.id
                            }
                            InputStudentGradeActivity.start(activity ?: return@setOnItemChildClickListener,
                                item,
                                item.motionTargetList,
                                "1",
                                item.id
                            )
                        }
                        "3" -> {
                            // Opens the web page with type 5 and the item id, or an empty id if it
                            // is null.
                            WebActivity.start(requireContext(),type = 5,id = item.id ?: "")
                        }
                    }
                }
                R.id.end_tv -> {
                   homeViewModel.endSportExam(item.id)
                }
            }
        }
        // A row tap opens the editor for status "1"; for any other status it passes the extra true
        // argument.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item.status == "1") {
                EditExamActivity.start(requireContext(), item)
            } else {
                EditExamActivity.start(requireContext(), item, true)
            }
        }
    }

    private fun showHintDialog(
        item: PhysicalExamBean,
        content: String
    ) {
        val promptDialog = PromptDialog(context)
        promptDialog.isShowCancel(true)
        promptDialog.setContent(content)
        promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                // Deletion is requested only on confirm, and cancel does nothing here. A null id
                // is sent as an empty string.
                homeViewModel.deleteExam(item.id ?: "")
            }

            override fun onCancel() {
            }
        })
        promptDialog.show()
    }

    override fun initSubscribe() {
        homeViewModel.getPhysicalExamListResult.observe(this){
            it ?: return@observe
            // Any non-null result stops the refresh spinner, whether it carries an error or a
            // success.
            requireView().findViewById<SwipeRefreshLayout>(R.id.physical_exam_swipe).isRefreshing = false
            it.error?.let { error ->
                if(isLoadMore){
                    pageNo -= 1
                    adapter.loadMoreModule.loadMoreComplete()
                }
                // When the error text contains this phrase, the host is cast to
                // PhysicalExamActivity to show its default-class dialog; under any other host the
                // cast throws.
                if(error.contains("关联班级")){
                    (requireActivity() as PhysicalExamActivity).showDefaultClassDialog()
                }
            }
            it.success?.let { result ->
                // A page 1 result replaces the pages loaded before it.
                if(!isLoadMore){
                    pageNo = 1
                    list.clear()
                }
                // An empty page shows the empty list when nothing is loaded, and otherwise marks
                // the end of paging. Example: pages 1 and 2 are loaded and page 3 comes back
                // empty, so loadMoreEnd runs and pageNo stays 3.
                if(result.content.isNotEmpty()){
                    list.addAll(result.content)
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.setList(list)
                }else{
                    if(list.isEmpty()){
                        adapter.setList(list)
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        }
        homeViewModel.deleteExamResult.observe(this){
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            it.success?.let { result ->
                Kit.showSuccessToast(result)
                // This fragment receives its own event in refreshData, which reloads page 1.
                BusUtils.post(TeacherEvent(TeacherEvent.REFRESH_EXAM_LIST))
            }
        }

        homeViewModel.endSportExamResult.observe(this){
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            it.success?.let { result ->
                Kit.showSuccessToast(result)
                // Same reset as refreshData, done directly instead of through the bus.
                isLoadMore = false
                pageNo = 1
                list.clear()
                initData()
            }
        }
    }

    @Subscribe
    fun refreshData(event: TeacherEvent){
        // Reloads page 1 with the list cleared first and no load-more rollback.
        if(event.type == TeacherEvent.REFRESH_EXAM_LIST){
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

    companion object{
        private const val TAG = "PhysicalExamFragment"
    }
}
