/*
 * Shows a scrolling list of score entries whose status is the type passed in when the fragment is
 * built. initView attaches the list and its adapter, initData fills the list, and initListener
 * hooks up pull-to-refresh, load-more and item taps. A refresh event from the bus repeats the same
 * reset-and-fill steps as a pull. The bus registration in initView is paired with unregistering in
 * onDestroy.
 */
package com.obvera.teacher.home.exam

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.utils.BusUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.ScoreBean
import org.greenrobot.eventbus.Subscribe

class ScoreFragment() : BaseFragment() {
    /**
     * Keeping type in the arguments bundle instead of a field lets it survive recreation, since
     * the system rebuilds the fragment through the no-arg constructor.
     */
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * This is read from the arguments on every access, and requireArguments throws if no bundle
     * was ever set.
     */
    val type: Int get() = requireArguments().getInt("type")

    companion object {
        private const val TAG = "ScoreFragment"

    }

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(context!!))[HomeViewModel::class.java]
    }
    private var isLoadMore = false

    private var pageNo = 1
    private lateinit var adapter: ScoreAdapter

    /**
     * This is the backing list handed to the adapter. A refresh clears it, and initData appends to
     * it.
     */
    private val list = arrayListOf<ScoreBean>()

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_score
    }

    override fun initView() {
        BusUtils.register(this)
        requireView().findViewById<RecyclerView>(R.id.score_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = ScoreAdapter()
        requireView().findViewById<RecyclerView>(R.id.score_list).adapter = adapter
    }

    /**
     * Each call appends ten entries whose status is the type as text, so type 2 gives status "2".
     * A load-more after the first fill leaves twenty entries.
     */
    override fun initData() {
        for(i in 0 until 10){
            val bean=ScoreBean()
            bean.status=type.toString()
            list.add(bean)
        }
        adapter.setList(list)
    }

    override fun initListener() {
        // A pull resets paging and empties the list before refilling, so entries are not doubled.
        requireView().findViewById<SwipeRefreshLayout>(R.id.score_swipe).setOnRefreshListener {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
            // initData fills the list at once, so the pull ends here.
            requireView().findViewById<SwipeRefreshLayout>(R.id.score_swipe).isRefreshing = false
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            isLoadMore = true
            pageNo++
            initData()
        }
        // Child clicks reach the listener below only for views registered here.
        adapter.addChildClickViewIds(R.id.btn_change_grade)
        adapter.setOnItemChildClickListener { _, view, position ->
            val bean = adapter.getItem(position)
            if (view.id == R.id.btn_change_grade) {
                if (bean.status == "1") {
                } else {
                }
            }
        }
        adapter.setOnItemClickListener { _, _, _ ->
        }
    }

    override fun initSubscribe() {

    }

    @Subscribe
    fun refreshData(event: TeacherEvent) {
        // Any other event type posted on the bus is ignored.
        if (event.type == TeacherEvent.REFRESH_SCORE_LIST) {
            isLoadMore = false
            pageNo = 1
            list.clear()
            initData()
        }
    }

    /**
     * This undoes the register in initView, so the bus no longer holds the destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }
}
