/*
 * Builds the teacher home screen from four parts: an advert banner, a fixed grid of eight menu
 * entries, a snapping horizontal list of health classes with a detail panel, and a ViewPager of
 * news tabs whose titles come from the server. initView creates the adapters and collects the tab
 * views, and initData fires the three view-model requests and posts a refresh event. initSubscribe
 * routes each result into its adapter, and the tab-type result is what builds the pager the first
 * time. Pull-to-refresh reruns initData. checkTab keeps the title grid's check flags and the three
 * fixed tab labels in step with the current page.
 */
package com.obvera.teacher.home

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
import com.obvera.commonui.activity.SettingActivity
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
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.exam.PhysicalExamActivity
import com.obvera.teacher.home.healthclass.HealthClassActivity
import com.obvera.teacher.home.job.PhysicalEducationActivity
import com.obvera.teacher.home.psychologicaltest.PsychologicalTestActivity
import com.obvera.teacher.home.task.TaskManageActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.mine.SchoolListActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

/**
 * Views are looked up through requireView() at each use rather than kept in fields, so every
 * method here must run while the fragment has a view. initListener uses optionAdapter,
 * healthClassAdapter and homeNewTabAdapter, which are assigned in initView, so initView has to run
 * first.
 */
class HomeFragment : BaseFragment() {

    companion object {
        private const val TAG = "HomeFragment"
    }

    /**
     * Built lazily on first access and scoped to this fragment through ViewModelProvider(this), so
     * the same instance and its LiveData last as long as the fragment; the fragment must already
     * be attached, because of context!!.
     */
    private val advertiseViewModel: AdvertiseViewModel by lazy {
        val factory = ViewModelFactory(context!!)
        return@lazy ViewModelProvider(
            this, factory
        )[AdvertiseViewModel::class.java]
    }

    /**
     * Same lazy, fragment-scoped pattern, but created through the teacher module's factory.
     */
    private val homeViewModel: HomeViewModel by lazy {
        val factory = TeacherViewModelFactory(context!!)
        return@lazy ViewModelProvider(
            this, factory
        )[HomeViewModel::class.java]
    }

    private val personalViewModel:PersonalViewModel by lazy {
        val factory = ViewModelFactory(context!!)
        return@lazy ViewModelProvider(
            this, factory
        )[PersonalViewModel::class.java]
    }

    /**
     * Index i here pairs with optionStrings[i] in initView and with branch i of the click handler
     * in initListener, so all three must be reordered together.
     */
    private val optionsImgArray = intArrayOf(
        R.drawable.class_map,
        R.drawable.inspection_record,
        R.drawable.task_management,
        R.drawable.set_up,
        R.drawable.physical_education,
        R.drawable.physical_exam,
        R.drawable.psychological_test,
        R.drawable.health_class
    )

    private lateinit var advertiseAdapter: AdvertiseAdapter
    private lateinit var optionAdapter: OptionAdapter
    private lateinit var healthClassAdapter: HealthClassAdapter
    /**
     * The same list instance is handed to AdvertiseAdapter at construction; new adverts arrive
     * through setList in the advert observer.
     */
    private val imgList = ArrayList<AdvertiseBean>()
    /**
     * -1 means no health class has been shown in the panel yet; the list observer checks for it to
     * show item 0 once, and the scroll listener overwrites it with the last fully visible index.
     */
    private var healthClassLastPosition = -1

    /**
     * Filled in initView in the order time dynamic, healthy China tour, recommend, which matches
     * pages 0, 1 and 2 set by the tab click handlers; checkTab relies on index = page.
     */
    private val tabTvArray = ArrayList<TextView>()
    private val tabLineArray = ArrayList<View>()
    /**
     * Filled only once, from the first non-empty tab list; initFragment treats a non-empty list as
     * "pager already built" and skips rebuilding it on later results.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Cleared and refilled on every tab-type result, then passed to homeNewTabAdapter.
     */
    private var newTabList = ArrayList<TestTypeBean>()
    private lateinit var homeNewTabAdapter:HomeNewTabAdapter

    override fun setLayoutViewId(): Int = R.layout.fragment_teacher_home

    /**
     * Re-reads the stored school name on every resume, so a school picked in SchoolListActivity
     * (opened by tapping this text) shows on return.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.tv_now_school).text =
            SpUtils.getStringNotSp("current_depName")

    }

    override fun initView() {
        PublicUtils.setStatusBarView(activity!!,requireView().findViewById(R.id.teacher_home_header_bar_1))
        PublicUtils.setStatusBarView(activity!!,requireView().findViewById(R.id.teacher_home_header_bar_2))

        advertiseAdapter = AdvertiseAdapter(context!!, imgList)
        homeNewTabAdapter = HomeNewTabAdapter()
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(R.id.banner)
            .addBannerLifecycleObserver(this)
            .setAdapter(advertiseAdapter)
            .setIndicator(CircleIndicator(activity))


        val optionStrings = arrayOf(
            getString(R.string.class_map),
            getString(R.string.inspection_record),
            getString(R.string.task_management),
            getString(R.string.set_up),
            getString(R.string.physical_education),
            getString(R.string.physical_class),
            getString(R.string.psychological_test),
            getString(R.string.health_class)
        )

        // Four columns, so the eight menu entries lay out as two rows of four.
        requireView().findViewById<MyRecyclerView>(R.id.options_list).layoutManager =
            GridLayoutManager(activity!!, 4, GridLayoutManager.VERTICAL, false)

        // With nested scrolling off, the grid moves with the outer scrolling layout instead of
        // taking scroll gestures itself.
        requireView().findViewById<MyRecyclerView>(R.id.options_list).isNestedScrollingEnabled =
            false
        optionAdapter = OptionAdapter()
        requireView().findViewById<MyRecyclerView>(R.id.options_list).adapter = optionAdapter
        for (i in optionsImgArray.indices) {
            optionAdapter.addData(MenuBean(optionsImgArray[i], optionStrings[i]))
        }

        requireView().findViewById<RecyclerView>(R.id.health_class_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        healthClassAdapter = HealthClassAdapter()
        requireView().findViewById<RecyclerView>(R.id.health_class_list).adapter = healthClassAdapter
        // The snap helper settles a fling with one item aligned, and the scroll listener in
        // initListener reads the completely visible item when the scroll state changes.
        val linearSnapHelper = LinearSnapHelper()
        linearSnapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.health_class_list) )

        tabTvArray.add(requireView().findViewById(R.id.time_dynamic_tv))
        tabTvArray.add(requireView().findViewById(R.id.healthy_china_tour_tv))
        tabTvArray.add(requireView().findViewById(R.id.recommend_tv))

        tabLineArray.add(requireView().findViewById(R.id.time_dynamic_line))
        tabLineArray.add(requireView().findViewById(R.id.healthy_china_tour_line))
        tabLineArray.add(requireView().findViewById(R.id.recommend_line))
        // The spinner is shown while the first load runs; only the advert observer turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isRefreshing = true
    }

    /**
     * Creates one HomeNewTabFragment per tab, passing tab.value parsed with toInt, which throws
     * NumberFormatException for non-numeric values.
     */
    private fun initFragment(newTabList:ArrayList<TestTypeBean>){
        if (fragments.isEmpty()){
            for (tab in newTabList){
                fragments.add(HomeNewTabFragment(tab.value.toInt()))
            }
            // With this behavior only the page on screen is resumed; the other pages stop at
            // STARTED. getItem returns the instances held in fragments rather than creating new
            // ones.
            val fragmentPagerAdapter = object : FragmentPagerAdapter (getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }
                override fun getCount(): Int {
                    return fragments.size
                }
            }
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).adapter = fragmentPagerAdapter
            // Keeps two pages on each side of the current one, so with three tabs every page stays
            // alive while switching.
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).offscreenPageLimit = 2
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem = 0
            // Setting the pager to the page it already shows does not report a page selection, so
            // the highlight is applied directly here.
            checkTab(0)

            // The span count equals the number of tabs, so all titles fit on one row; four tabs
            // give four columns.
            requireView().findViewById<RecyclerView>(R.id.rv_titles).layoutManager = GridLayoutManager(context,fragments.size,GridLayoutManager.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.rv_titles).adapter = homeNewTabAdapter
            homeNewTabAdapter.setList(this.newTabList)
        }
    }

    /**
     * Also called from pull-to-refresh, so every refresh reloads the user labels and repeats all
     * three requests.
     */
    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_now_school).text =
            SpUtils.getStringNotSp("current_depName")
        requireView().findViewById<TextView>(R.id.tv_now_teacher).text =
            SpUtils.getStringNotSp("current_userName")
        advertiseViewModel.getAdvertiseList(
            1,
            1,
            1,
            10,
            ""
        )

        homeViewModel.getHealthClassList(1)
        personalViewModel.getTestTypeList("advTipType")

        // The event carries the pager's current index, so the news tab on screen can reload its
        // list when bus subscribers handle it.
        BusUtils.post(
            CommonUiEvent(
                CommonUiEvent.REFRESH_NEWS_LIST,
                requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem
            )
        )
    }

    override fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe)
            .setOnRefreshListener {
                initData()
            }
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0). Once it
        // starts collapsing the offset goes negative, so a downward drag scrolls the content
        // instead of triggering a refresh.
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout)
            .addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe)
                    .isEnabled = verticalOffset >= 0
            }
        // The banner hands back the item as an untyped value, which is cast to AdvertiseBean; a
        // null id is sent to WebActivity as an empty string, with type 2.
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(R.id.banner).setOnBannerListener { data, _ ->
            val bean = (data as AdvertiseBean)
            val id = bean.id
            WebActivity.start(context!!, id = id ?: "", type = 2)
        }
        // Positions follow the order of optionsImgArray; entries 0 and 1 open WebActivity with
        // type 1 and type 6, and the rest open their own activities.
        optionAdapter.setOnItemClickListener { adapter, _, position ->
            when (position) {
                0 -> {
                    //班级地图
                    WebActivity.start(context!!, type = 1)
                }

                1 -> {
                    //巡检记录
                    WebActivity.start(context!!, type = 6)
                }

                2 -> {
                    //任务管理
                    TaskManageActivity.start(context!!)
                }

                3 -> {
                    //设置
                    SettingActivity.start(context!!)
                }

                4 -> {
                    //体测项目
                    PhysicalEducationActivity.start(context!!)
                }

                5 -> {
                    //体检项目
                    PhysicalExamActivity.start(context!!)
                }

                6 -> {
                    //心理测试
                    PsychologicalTestActivity.start(context!!)
                }

                7 -> {
                    //健康课堂
                    HealthClassActivity.start(context!!)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.health_class_see_more_layout)
            .setOnClickListener {
                HealthClassActivity.start(context!!)
            }
        requireView().findViewById<RecyclerView>(R.id.health_class_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // On each scroll state change, reads the last completely visible item. The
                // position is -1 when no item is fully visible, and such values are ignored. The
                // panel is redrawn only when the index changes: scrolling from item 0 until item 2
                // is fully visible sets healthClassLastPosition to 2 and shows item 2.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val lastVisiblePosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    if (healthClassLastPosition != lastVisiblePosition && lastVisiblePosition >= 0) {
                        healthClassLastPosition = lastVisiblePosition
                        setHealthClassData(healthClassLastPosition)
                    }
                }
            })
        // A tap opens the course by curriculumId with type 3, as the panel's learn button does.
        healthClassAdapter.setOnItemClickListener { _, _, position ->
            val bean = healthClassAdapter.getItem(position)
            val id = bean.curriculumId
            WebActivity.start(context!!, id = id ?: "", type = 3)
        }
        // These three handlers only change the page; the page-change listener then calls checkTab
        // to update the highlight.
        requireView().findViewById<LinearLayout>(R.id.time_dynamic_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem = 0
        }

        requireView().findViewById<LinearLayout>(R.id.healthy_china_tour_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem = 1
        }

        requireView().findViewById<LinearLayout>(R.id.recommend_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem = 2
        }

        requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Request code 1 here matches the only branch handled in onActivityResult.
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            //扫一扫
            activity?.let { it1 -> ScannerActivity.start(it1, 1) }
        }
        // Tapping a title scrolls the title grid to it and switches the pager to the same index;
        // onPageSelected then updates the check flags.
        homeNewTabAdapter.setOnItemClickListener { _, _, i ->
            requireView().findViewById<RecyclerView>(R.id.rv_titles).scrollToPosition(i)
            requireView().findViewById<ViewPager>(R.id.teacher_home_viewpager).currentItem = i
        }

        requireView().findViewById<TextView>(R.id.tv_now_school).setOnClickListener {
            SchoolListActivity.start(context!!)
        }
    }

    /**
     * Reads the "resultString" extra only for request code 1 with RESULT_OK and non-null data; any
     * other result returns without doing anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return
                    }
                    val url = data.getSerializableExtra("resultString") as String
                }
            }
        }
    }

    /**
     * Clears isCheck on every title, sets it on the item at position, and refreshes the whole
     * list. The title item must exist at that index whenever the list is non-empty.
     */
    private fun checkTab(position: Int) {
        if (homeNewTabAdapter.data.isNotEmpty()){
            if (homeNewTabAdapter.data.size > 0) {
                //当前选中
                for (bean in homeNewTabAdapter.data){
                    bean.isCheck = false
                }
                homeNewTabAdapter.data[position].isCheck = true
                homeNewTabAdapter.notifyDataSetChanged()
            }
        }

        // Only the three fixed labels are recolored. For position 1, label 1 turns black with its
        // underline visible, and labels 0 and 2 get the description color. INVISIBLE keeps the
        // underline's space, so the labels do not shift.
        for (i in tabTvArray.indices) {
            if (i == position) {
                tabTvArray[i].setTextColor(ContextCompat.getColor(context!!, R.color.black))
                tabLineArray[i].visibility = View.VISIBLE
            } else {
                tabTvArray[i].setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.description_color
                    )
                )
                tabLineArray[i].visibility = View.INVISIBLE
            }
        }
    }

    override fun initSubscribe() {
        // Observers are bound to this fragment's lifecycle. A null result is ignored. Any non-null
        // advert result stops the spinner, including an error. The banner list is replaced only on
        // success with type 1.
        advertiseViewModel.getAdvertiseListResult.observe(this, Observer { it ?: return@Observer
            requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe)
                .isRefreshing = false
            val error = it.error
            val success = it.success
            if (success != null && success.type == 1) {
                advertiseAdapter.setList(success.list)
            }
        })

        homeViewModel.getHealthClassListResult.observe(this, Observer { it ?: return@Observer
            val error = it.error
            val success = it.success
            // The panel is filled with item 0 only while no item has been shown; after a refresh
            // it keeps showing the previously chosen item and is not redrawn here.
            if (success != null) {
                healthClassAdapter.setList(success)
                if (healthClassLastPosition < 0) {
                    setHealthClassData(0)
                }
            }
        })
        //一级标题
        personalViewModel.getTestTypeListResult.observe(this, Observer { it ?: return@Observer
            val error = it.error
            val success = it.success
            // A null or empty tab list leaves the current titles and pages as they are.
            if (success!=null && success.isNotEmpty()){
                newTabList.clear()
                newTabList.addAll(success)
                homeNewTabAdapter.setList(newTabList)
                try {
                    // Marks the first title checked so the grid matches page 0 before the pager
                    // exists.
                    homeNewTabAdapter.data[0].isCheck = true
                }catch (e:Exception){
                    e.printStackTrace()
                }

                // Builds the pager only on the first non-empty result; later results update the
                // titles but keep the existing pages.
                initFragment(newTabList)
            }
        })
    }

    /**
     * Does nothing for an empty list or a negative position; otherwise the position must be inside
     * the adapter's data.
     */
    private fun setHealthClassData(position: Int) {
        if (healthClassAdapter.data.isNotEmpty() && position >= 0) {
            val bean = healthClassAdapter.data[position]
            requireView().findViewById<TextView>(R.id.health_class_name_tv).text =
                bean.title ?: ""
            // An empty score shows as rating 0 and label "0". Otherwise the text is parsed as a
            // float, so "4" gives a rating of 4.0 and the label "4.0".
            requireView().findViewById<RatingBar>(R.id.health_class_rating_view).rating =
                if (TextUtils.isEmpty(bean.score)) {
                    0f
                } else {
                    bean.score.toFloat()
                }
            requireView().findViewById<TextView>(R.id.health_class_rating_tv).text =
                if (TextUtils.isEmpty(bean.score)) {
                    "0"
                } else {
                    bean.score.toFloat().toString()
                }
            val options: RequestOptions =
                RequestOptions().circleCrop().placeholder(R.drawable.default_head).error(
                    R.drawable.default_head
                )
            // An empty portrait loads the default head drawable instead; either image is cropped
            // to a circle, with the same drawable used as placeholder and on error.
            Glide.with(this)
                .load(if (TextUtils.isEmpty(bean.portrait)) R.drawable.default_head else bean.portrait)
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.health_class_avatar))
            requireView().findViewById<TextView>(R.id.health_class_teacher_name).text =
                bean.name ?: ""
            // The click listener is replaced on every call, so the button always opens the course
            // currently shown in the panel.
            requireView().findViewById<Button>(R.id.btn_health_class_learn)
                .setOnClickListener {
                    WebActivity.start(
                        context!!,
                        id = bean.curriculumId ?: "",
                        type = 3
                    )
                }
        }

    }

}
