/*
 * Builds the expert home screen: an advert banner, a three-item shortcut grid, and a pager of news
 * pages whose titles come from the server. initView wires the adapters and views and starts the
 * refresh spinner. initData sends the advert and tab-type requests. initSubscribe applies their
 * results, stopping the spinner on the advert result and building the pager when the first
 * non-empty tab list arrives. checkTab keeps the pager, the title list in rv_titles and the three
 * fixed header tabs in step, and pull-to-refresh reruns initData without rebuilding the pages.
 */
package com.obvera.expert.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.obvera.commonui.activity.WalletActivity
import com.obvera.commonui.adapter.AdvertiseAdapter
import com.obvera.commonui.adapter.HomeNewTabAdapter
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.event.CommonUiEvent
import com.obvera.commonui.fragment.home.HomeNewTabFragment
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.commonui.network.bean.MenuBean
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.expert.R
import com.obvera.expert.home.consult.ConsultTabActivity
import com.google.android.material.appbar.AppBarLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class HomeFragment : BaseFragment() {
    /**
     * Created on first use, so it must not be touched before the fragment has a context; it is
     * scoped to this fragment through ViewModelProvider(this).
     */
    private val advertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[AdvertiseViewModel::class.java]
    }

    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[PersonalViewModel::class.java]
    }

    private lateinit var advertiseAdapter: AdvertiseAdapter
    private lateinit var optionAdapter: ExpertOptionAdapter
    private lateinit var homeNewTabAdapter: HomeNewTabAdapter

    companion object {
        private const val TAG = "HomeFragment"
    }

    /**
     * The index of each icon decides its click target in initListener, so this order must match
     * the labels in initView and the branches of the when.
     */
    private val optionsImgArray = intArrayOf(
        R.drawable.wait_deal_order,
        R.drawable.history_order,
        R.drawable.walt
    )

    private val imgList = ArrayList<AdvertiseBean>()
    /**
     * Filled in parallel with tabLineArray, so index i of both lists refers to the same header
     * tab, and checkTab relies on that pairing.
     */
    private val tabTvArray = ArrayList<TextView>()
    private val tabLineArray = ArrayList<View>()
    /**
     * Filled only once by initFragment; while this list is non-empty, the pager is never rebuilt.
     */
    private val fragments = ArrayList<Fragment>()

    private var newTabList = ArrayList<TestTypeBean>()

    override fun setLayoutViewId(): Int = R.layout.fragment_expert_home

    override fun initView() {
        PublicUtils.setStatusBarView(requireActivity(), requireView().findViewById(R.id.expert_home_header_bar_1))
        advertiseAdapter = AdvertiseAdapter(requireContext(), imgList)
        homeNewTabAdapter = HomeNewTabAdapter()
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(R.id.banner).addBannerLifecycleObserver(this).run {
            setAdapter(advertiseAdapter)
            setIndicator(CircleIndicator(activity))
        }

        // Labels are read by the same index as optionsImgArray, so this array needs at least as
        // many entries.
        val strList = arrayOf(
            this.getString(R.string.wait_deal_order),
            this.getString(R.string.history_order),
            this.getString(R.string.walt)
        )

        requireView().findViewById<MyRecyclerView>(R.id.options_list).run {
            layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        }

        requireView().findViewById<MyRecyclerView>(R.id.options_list).run {
            isNestedScrollingEnabled = false
        }
        optionAdapter = ExpertOptionAdapter()
        requireView().findViewById<MyRecyclerView>(R.id.options_list).run {
            adapter = optionAdapter
        }
        for (i in optionsImgArray.indices) {
            optionAdapter.addData(MenuBean(optionsImgArray[i], strList[i]))
        }

        tabTvArray.add(requireView().findViewById(R.id.time_dynamic_tv))
        tabTvArray.add(requireView().findViewById(R.id.healthy_china_tour_tv))
        tabTvArray.add(requireView().findViewById(R.id.recommend_tv))
        tabLineArray.add(requireView().findViewById(R.id.time_dynamic_line))
        tabLineArray.add(requireView().findViewById(R.id.healthy_china_tour_line))
        tabLineArray.add(requireView().findViewById(R.id.recommend_line))
        // The spinner is cleared only when an advert result arrives in initSubscribe.
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isRefreshing = true
    }

    override fun initData() {
        advertiseViewModel.getAdvertiseList(1, 1, 1, 10, "")
        personalViewModel.getTestTypeList("advTipType")
        // Sends the pager's current index with REFRESH_NEWS_LIST; before the pager has pages this
        // index is 0.
        BusUtils.post(
            CommonUiEvent(
                CommonUiEvent.REFRESH_NEWS_LIST, requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem
            )
        )
    }

    override fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).setOnRefreshListener {
            initData()
        }

        // verticalOffset is 0 when the app bar is fully expanded and negative as it collapses. For
        // example, an offset of -40 disables pull-to-refresh, and a later 0 enables it again.
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isEnabled = verticalOffset >= 0
        })

        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(R.id.banner).setOnBannerListener { data, position ->
            val itemBean = data as AdvertiseBean
            WebActivity.start(requireContext(), type = 2, id = itemBean.id ?: "")
        }

        // Positions 0 and 1 open ConsultTabActivity with 1 and 2, position 2 opens WalletActivity,
        // and any other position does nothing.
        optionAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    ConsultTabActivity.start(requireContext(), 1)
                }
                1 -> {
                    ConsultTabActivity.start(requireContext(), 2)
                }
                2 -> {
                    WalletActivity.start(requireContext())
                }
            }
        }

        // These header tabs only move the pager; the highlight is updated by the page-change
        // listener below.
        requireView().findViewById<LinearLayout>(R.id.time_dynamic_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).setCurrentItem(0)
        }

        requireView().findViewById<LinearLayout>(R.id.healthy_china_tour_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).setCurrentItem(1)
        }

        requireView().findViewById<LinearLayout>(R.id.recommend_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).setCurrentItem(2)
        }

        // Every page change goes through onPageSelected, whether it comes from a swipe or a tab
        // click, so checkTab is the single place where highlights change.
        requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Selecting the page with the same index as the title only works because the fragments are
        // built in newTabList order.
        homeNewTabAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<RecyclerView>(R.id.rv_titles).scrollToPosition(position)
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).setCurrentItem(position)
        }
    }

    /**
     * Builds one HomeNewTabFragment per tab type, in list order, and attaches the pager adapter.
     * If a later refresh brings a different list, the first set of pages is kept.
     */
    private fun initFragment(newTabList: ArrayList<TestTypeBean>) {
        if (fragments.isEmpty()){
            for (tab in newTabList){
                // value must parse as an integer, or toInt throws NumberFormatException.
                val fragment = HomeNewTabFragment(tab.value.toInt())
                fragments.add(fragment)
            }
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int = fragments.size

                override fun getItem(position: Int): Fragment = fragments[position]
            }
            // Keeps up to two pages on each side alive, so with three tabs no page is destroyed
            // when switching.
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).offscreenPageLimit = 2
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).setCurrentItem(0)
            // Called directly because setCurrentItem(0) on a pager already at item 0 does not fire
            // onPageSelected.
            checkTab(0)
            // The span count equals the number of pages, so all titles share one row; the list is
            // never empty here, so the count is at least 1.
            requireView().findViewById<RecyclerView>(R.id.rv_titles).layoutManager = GridLayoutManager(context, fragments.size, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_titles).run {
                adapter = homeNewTabAdapter
            }
            homeNewTabAdapter.setList(this.newTabList)
        }
    }

    /**
     * 修改选择key下标，判断是否已经选中公共方法
     */
    private fun checkTab(position: Int) {
        // Clears every title flag and then sets only the one at position, so exactly one title
        // ends up checked.
        if (homeNewTabAdapter.data.isNotEmpty()){
            if (homeNewTabAdapter.data.size > 0){
                for (bean in homeNewTabAdapter.data){
                    bean.isCheck = false
                }
                homeNewTabAdapter.data[position].isCheck = true
                homeNewTabAdapter.notifyDataSetChanged()
            }
        }
        // For example, position 1 turns text 1 black and shows its line, while texts 0 and 2 turn
        // grey and hide theirs; a position of 3 or more leaves all three tabs unselected.
        for (i in tabTvArray.indices) {
            if (i == position) {
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                tabLineArray[i].visibility = View.VISIBLE
            } else {
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), R.color.description_color))
                tabLineArray[i].visibility = View.INVISIBLE
            }
        }
    }

    override fun initSubscribe() {
        advertiseViewModel.getAdvertiseListResult.observe(this) {
            if (it == null) return@observe
            // Any non-null result ends the spinner, including a failed one, while a null result
            // leaves it spinning.
            requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isRefreshing = false
            val success = it.success
            val error = it.error
            if (success != null) {
                // Only a result of type 1 feeds the banner; other types are ignored.
                when (success.type) {
                    1 -> {
                        advertiseAdapter.setList(success.list)
                    }
                }
            }
        }

        // A null, failed or empty tab result leaves the existing titles and pages as they are.
        personalViewModel.getTestTypeListResult.observe(this) {
            if (it == null) return@observe
            val success = it.success
            val error = it.error
            if (success != null) {
                if (success.isNotEmpty()){
                    newTabList.clear()
                    newTabList.addAll(success)
                    homeNewTabAdapter.setList(newTabList)
                    try {
                        // Marks the title of the visible page checked; before the pager exists
                        // that is page 0.
                        homeNewTabAdapter.data[requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem].isCheck = true
                    }catch (e : Exception){
                        // An index past the end of the new list is printed and ignored, so the
                        // pages are still built below.
                        e.printStackTrace()
                    }

                    // Only the first non-empty result creates pages; later results only refresh
                    // the titles.
                    initFragment(newTabList)
                }
            }
        }
    }
}
