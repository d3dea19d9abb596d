/*
 * Builds a teacher home screen with an advert banner, an eight-entry menu grid, a horizontal
 * health-class strip with a detail panel, and three news tabs in a ViewPager, all inside a
 * swipe-to-refresh layout. initView creates the adapters and tab lists, and initListener and
 * initSubscribe read them, so initView has to run first. initData asks the two view models for
 * adverts and health classes. The LiveData observers registered in initSubscribe receive the
 * results, fill the adapters and clear the refresh spinner. The health-class scroll listener and
 * the first health-class result both write the detail panel through setHealthClassData, and
 * healthClassLastPosition is the state they share.
 */
package com.obvera.teacher.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.fragment.home.HealthyChinaTourFragment
import com.obvera.commonui.fragment.home.RecommendFragment
import com.obvera.commonui.fragment.home.TimeDynamicFragment
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.commonui.network.bean.MenuBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.exam.PhysicalExamActivity
import com.obvera.teacher.home.healthclass.HealthClassActivity
import com.obvera.teacher.home.job.PhysicalEducationActivity
import com.obvera.teacher.home.psychologicaltest.PsychologicalTestActivity
import com.obvera.teacher.home.task.TaskManageActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

/**
 * Every view is looked up with requireView(), so these methods only work while the fragment's view
 * exists.
 */
class HomeFragmentCopy: BaseFragment() {

    companion object {
        private const val TAG = "HomeFragment"
    }

    /**
     * Both view models are built lazily, so requireContext() is only called on first use, after
     * the fragment is attached; both are scoped to this fragment.
     */
    private val advertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext())).get(
            AdvertiseViewModel::class.java
        )
    }
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(requireContext())).get(
            HomeViewModel::class.java
        )
    }
    /**
     * These are assigned in initView; touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var advertiseAdapter: AdvertiseAdapter
    private lateinit var optionAdapter: OptionAdapter
    private lateinit var healthClassAdapter: HealthClassAdapter
    /**
     * Icons in menu order: index i pairs with optionsStringArray[i] in initView and with click
     * position i in initListener. The loop in initView walks this array's indices, so
     * optionsStringArray must be at least as long.
     */
    private val optionsImgArray = intArrayOf(com.obvera.teacher.R.drawable.class_map,
        com.obvera.teacher.R.drawable.inspection_record,
        com.obvera.teacher.R.drawable.task_management,
        com.obvera.teacher.R.drawable.set_up,
        com.obvera.teacher.R.drawable.physical_education,
        com.obvera.teacher.R.drawable.physical_exam,
        com.obvera.teacher.R.drawable.psychological_test,
        com.obvera.teacher.R.drawable.health_class)
    /**
     * Backing list handed to advertiseAdapter; it starts empty until the advert result arrives.
     */
    private val imgList = ArrayList<AdvertiseBean>()
    /**
     * Stays -1 until the strip reports a fully visible item after a scroll. While it is below
     * zero, each health-class result fills the panel with item 0; after that, refreshes leave the
     * panel on the item the user scrolled to.
     */
    private var healthClassLastPosition = -1

    override fun setLayoutViewId(): Int {
        return com.obvera.teacher.R.layout.fragment_teacher_home
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        requireView().findViewById<View>(com.obvera.teacher.R.id.teacher_home_header_bar_1).let {
            PublicUtils.setStatusBarView(requireActivity(), it)
        }
        requireView().findViewById<View>(com.obvera.teacher.R.id.teacher_home_header_bar_2).let {
            PublicUtils.setStatusBarView(requireActivity(), it)
        }
        advertiseAdapter = AdvertiseAdapter(requireContext(), imgList)
        // Binding the banner to this fragment's lifecycle lets the banner library follow the
        // fragment's start and stop.
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(com.obvera.teacher.R.id.banner)
            .addBannerLifecycleObserver(this)
            .setAdapter(advertiseAdapter)
            .setIndicator(CircleIndicator(activity))
        val optionsStringArray = arrayOf(getString(com.obvera.teacher.R.string.class_map),
            getString(com.obvera.teacher.R.string.inspection_record),
            getString(com.obvera.teacher.R.string.task_management),
            getString(com.obvera.teacher.R.string.set_up),
            getString(com.obvera.teacher.R.string.physical_education),
            getString(com.obvera.teacher.R.string.physical_exam),
            getString(com.obvera.teacher.R.string.psychological_test),
            getString(com.obvera.teacher.R.string.health_class))
        // Four columns, so the eight entries fill two rows.
        requireView().findViewById<MyRecyclerView>(com.obvera.teacher.R.id.options_list)
            .layoutManager = GridLayoutManager(requireActivity(), 4, RecyclerView.VERTICAL, false)
        // Nested scrolling is off so the grid's own scrolling is not passed on to the surrounding
        // scrolling layout.
        requireView().findViewById<MyRecyclerView>(com.obvera.teacher.R.id.options_list)
            .isNestedScrollingEnabled = false
        optionAdapter = OptionAdapter()
        requireView().findViewById<MyRecyclerView>(com.obvera.teacher.R.id.options_list).adapter =
            optionAdapter
        // MenuBean pairs each icon with the label at the same index.
        for (i in optionsImgArray.indices) {
            optionAdapter.addData(MenuBean(optionsImgArray[i], optionsStringArray[i]))
        }
        requireView().findViewById<RecyclerView>(com.obvera.teacher.R.id.health_class_list)
            .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        healthClassAdapter = HealthClassAdapter()
        requireView().findViewById<RecyclerView>(com.obvera.teacher.R.id.health_class_list).adapter =
            healthClassAdapter
        // The snap helper settles the strip on one item after a fling. The scroll listener in
        // initListener then reads the settled position and updates the detail panel.
        LinearSnapHelper().attachToRecyclerView(
            requireView().findViewById(com.obvera.teacher.R.id.health_class_list)
        )
        //三个fragment的标题
        tabTvArray.add(requireView().findViewById(com.obvera.teacher.R.id.time_dynamic_tv))
        // Indices 0 to 2 must match the ViewPager page order and the fragments list, because
        // checkTab and the tab click handlers address tabs by page index.
        tabTvArray.add(requireView().findViewById(com.obvera.teacher.R.id.healthy_china_tour_tv))
        tabTvArray.add(requireView().findViewById(com.obvera.teacher.R.id.recommend_tv))
        //三个fragment的标题下的下划线
        tabLineArray.add(requireView().findViewById(com.obvera.teacher.R.id.time_dynamic_line))
        tabLineArray.add(requireView().findViewById(com.obvera.teacher.R.id.healthy_china_tour_line))
        tabLineArray.add(requireView().findViewById(com.obvera.teacher.R.id.recommend_line))
        // Each page fragment is created once and kept in this list, so getItem returns the same
        // instance every time.
        fragments.add(TimeDynamicFragment())
        fragments.add(HealthyChinaTourFragment())
        fragments.add(RecommendFragment())
        val fragmentAdapter: FragmentPagerAdapter =
            object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }
            }
        requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).adapter =
            fragmentAdapter
        // A limit of 2 with three pages keeps every page alive once it has been created.
        requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).offscreenPageLimit =
            2
        requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).currentItem =
            0
        // The page is set to 0 before initListener adds the page-change listener, so nothing calls
        // onPageSelected for it; checkTab(0) highlights the first tab by hand.
        checkTab(0)
        // The spinner shows from the start and is cleared only by the advert observer in
        // initSubscribe.
        requireView().findViewById<SwipeRefreshLayout>(com.obvera.teacher.R.id.home_swipe).isRefreshing =
            true
    }

    override fun initData() {
        requireView().findViewById<TextView>(com.obvera.teacher.R.id.tv_now_school).text =
            SpUtils.getStringNotSp("current_depName")
        requireView().findViewById<TextView>(com.obvera.teacher.R.id.tv_now_teacher).text =
            SpUtils.getStringNotSp("current_userName")
        // Neither call returns data here; the results arrive through the LiveData observed in
        // initSubscribe.
        advertiseViewModel.getAdvertiseList(1, 1, 1, 10, "")
        homeViewModel.getHealthClassList(1)
        // The event carries the selected page index, so whatever handles REFRESH_NEWS_LIST can
        // tell which news tab is showing.
        BusUtils.post(
            TeacherEvent(
                TeacherEvent.REFRESH_NEWS_LIST,
                requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).currentItem
            )
        )
    }

    @SuppressLint("NonConstantResourceId")
    override fun initListener() {
        // Pulling down reruns initData, which refreshes the header texts and re-sends all three
        // requests.
        requireView().findViewById<SwipeRefreshLayout>(com.obvera.teacher.R.id.home_swipe)
            .setOnRefreshListener {
                initData()
            }
        // verticalOffset is 0 when the app bar is fully expanded and negative once it collapses.
        // At -120, for example, swipe-to-refresh is disabled, so a downward drag scrolls the bar
        // back instead of refreshing.
        requireView().findViewById<AppBarLayout>(com.obvera.teacher.R.id.app_bar_layout)
            .addOnOffsetChangedListener { _, verticalOffset -> //垂直方向偏移量
                requireView().findViewById<SwipeRefreshLayout>(com.obvera.teacher.R.id.home_swipe).isEnabled =
                    verticalOffset >= 0
            }
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(com.obvera.teacher.R.id.banner)
            .setOnBannerListener { data, _ ->
                val dataBean = data as AdvertiseBean
                WebActivity.start(requireContext(), null, null, 2, dataBean.id ?: "")
            }
        // Click positions follow the order of optionsImgArray and optionsStringArray.
        optionAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> WebActivity.start(requireContext(), null, null, 1)
                1 -> WebActivity.start(requireContext(), null, null, 6)
                2 -> TaskManageActivity.start(requireContext())
                4 -> PhysicalEducationActivity.start(requireContext())
                5 -> PhysicalExamActivity.start(requireContext())
                6 -> PsychologicalTestActivity.start(requireContext())
                7 -> HealthClassActivity.start(requireContext())
            }
        }
        requireView().findViewById<LinearLayout>(com.obvera.teacher.R.id.health_class_see_more_layout)
            .setOnClickListener {
                HealthClassActivity.start(requireContext())
            }
        requireView().findViewById<RecyclerView>(com.obvera.teacher.R.id.health_class_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // This runs on every scroll-state change, including idle after a snap.
                // findLastCompletelyVisibleItemPosition gives -1 when no item fits fully, and the
                // >= 0 check filters that out. Example: with the stored value -1, settling with
                // item 2 as the last fully visible item stores 2 and shows item 2.
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    val layoutManager = rv.layoutManager as LinearLayoutManager
                    val lastPositionVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                    //不相等才能说明滑动了
                    if (healthClassLastPosition != lastPositionVisible && lastPositionVisible >= 0) {
                        healthClassLastPosition = lastPositionVisible
                        setHealthClassData(healthClassLastPosition)
                    }
                }
            })
        // The item is taken from the adapter at the clicked position, and a null curriculumId is
        // sent as an empty string.
        healthClassAdapter.setOnItemClickListener { _, _, position ->
            val data = healthClassAdapter.getItem(position)
            WebActivity.start(requireContext(), null, null, 3, data.curriculumId ?: "")
        }
        // Tab clicks only change the page; onPageSelected then calls checkTab. Clicking the tab
        // already shown fires no selection and changes nothing.
        requireView().findViewById<LinearLayout>(com.obvera.teacher.R.id.time_dynamic_layout)
            .setOnClickListener {
                requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).currentItem =
                    0
            }
        requireView().findViewById<LinearLayout>(com.obvera.teacher.R.id.healthy_china_tour_layout)
            .setOnClickListener {
                requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).currentItem =
                    1
            }
        requireView().findViewById<LinearLayout>(com.obvera.teacher.R.id.recommend_layout)
            .setOnClickListener {
                requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager).currentItem =
                    2
            }
        requireView().findViewById<ViewPager>(com.obvera.teacher.R.id.teacher_home_viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the tab highlight in step with swipes as well as tab clicks.
                override fun onPageSelected(position: Int) {
                    checkTab(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // Request code 1 here is the one onActivityResult checks for.
        requireView().findViewById<ImageView>(com.obvera.teacher.R.id.iv_scan)
            .setOnClickListener {
                activity?.let { ScannerActivity.start(it, 1) }
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK && data!=null) {
                val result: String = data.getSerializableExtra("resultString") as String
            }
        }
    }

    /**
     * These are declared below the methods that use them, but property initializers run when the
     * fragment is constructed, so the lists already exist when initView fills them.
     */
    private val tabTvArray = ArrayList<TextView>()
    private val tabLineArray = ArrayList<View>()
    private val fragments = ArrayList<Fragment>()
    /**
     * The selected tab gets black text and a visible underline. Every other tab gets
     * description_color and an INVISIBLE underline, which keeps its layout space. An index outside
     * 0 to 2 leaves every tab unselected.
     */
    private fun checkTab(index: Int) {
        for (i in tabTvArray.indices) {
            if (i == index) {
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), com.obvera.teacher.R.color.black))
                tabLineArray[i].visibility = View.VISIBLE
            } else {
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), com.obvera.teacher.R.color.description_color))
                tabLineArray[i].visibility = View.INVISIBLE
            }
        }
    }

    override fun initSubscribe() {
        // Null results are ignored. Any non-null result stops the spinner, even one carrying only
        // an error. The banner list is replaced only when a success with type 1 arrives.
        advertiseViewModel.getAdvertiseListResult.observe(this, Observer { result ->
            if (result == null) return@Observer
            requireView().findViewById<SwipeRefreshLayout>(com.obvera.teacher.R.id.home_swipe).isRefreshing =
                false
            val error = result.error
            val success = result.success
            if (success != null) {
                if (success.type == 1) {
                    advertiseAdapter.setList(success.list)
                }
            }
        })
        // This observer does not touch the spinner. Each success replaces the whole list, and the
        // panel falls back to item 0 only while no scroll position has been recorded.
        homeViewModel.getHealthClassListResult.observe(this, Observer { result ->
            if (result == null) return@Observer
            result.error
            val success = result.success
            if (success != null) {
                healthClassAdapter.setList(success)
                if (healthClassLastPosition < 0) {
                    setHealthClassData(0)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setHealthClassData(position: Int) {
        if (healthClassAdapter.data.isNotEmpty() && position >= 0) {
            val data = healthClassAdapter.data[position]
            requireView().findViewById<TextView>(com.obvera.teacher.R.id.health_class_name_tv).text =
                data.title ?: ""
            requireView().findViewById<RatingBar>(com.obvera.teacher.R.id.health_class_rating_view).rating =
                if (!TextUtils.isEmpty(data.score)) data.score.toFloat() else 0f
            requireView().findViewById<TextView>(com.obvera.teacher.R.id.health_class_rating_tv).text =
                if (!TextUtils.isEmpty(data.score)) data.score.toFloat().toString() else "0"
            Glide.with(this)
                .load(
                    if (!TextUtils.isEmpty(data.portrait)) data.portrait
                    else com.obvera.teacher.R.drawable.default_head
                )
                .apply(
                    RequestOptions()
                        .circleCrop()
                        .placeholder(com.obvera.teacher.R.drawable.default_head)
                        .error(com.obvera.teacher.R.drawable.default_head)
                )
                .into(requireView().findViewById(com.obvera.teacher.R.id.health_class_avatar))
            requireView().findViewById<TextView>(com.obvera.teacher.R.id.health_class_teacher_name).text =
                data.name ?: ""
            requireView().findViewById<Button>(com.obvera.teacher.R.id.btn_health_class_learn)
                .setOnClickListener {
                    WebActivity.start(requireContext(), null, null, 3, data.curriculumId ?: "")
                }
        }
    }

}
