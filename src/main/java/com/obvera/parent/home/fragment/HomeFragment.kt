/*
 * Builds the parent home screen: an advertising banner, a grid of shortcuts, a grid of health
 * class types, two horizontal snapping card lists with a detail panel each, and a ViewPager of tab
 * pages. initData sends requests to four view models on every resume and every pull-to-refresh.
 * The observers in initSubscribe fill the adapters and detail views as each result arrives. For
 * the two card lists, scroll listeners record the last completely visible card in
 * healthClassLastPosition or recommendActivityLastPosition and render that card into fixed views
 * outside the list. The tab titles come from the test type result, which builds the pager pages
 * once, and checkTab keeps the title highlighting in step with the selected page.
 */
package com.obvera.parent.home.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.obvera.commonui.adapter.AdvertiseAdapter
import com.obvera.commonui.adapter.HomeNewTabAdapter
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.fragment.home.HomeNewTabFragment
import com.obvera.commonui.login.SelectSchoolActivity
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.commonui.network.bean.AdvertiseResult
import com.obvera.commonui.network.bean.MenuBean
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.adapter.HealthClassAdapter
import com.obvera.parent.home.adapter.HealthClassTypeAdapter
import com.obvera.parent.home.adapter.OptionAdapter
import com.obvera.parent.home.common.AllTabActivity
import com.obvera.parent.home.common.CommonWebActivity
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.network.bean.StudentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

/**
 * 首页
 * */
class HomeFragment : BaseFragment() {

    /**
     * Created lazily and scoped to this fragment's ViewModelStore. requireContext() means the
     * first access must happen while the fragment is attached.
     */
    private val advertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[AdvertiseViewModel::class.java]
    }
    /**
     * HomeViewModel and MineViewModel come from ParentViewModelFactory, while the advertise and
     * personal view models come from ViewModelFactory.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(requireContext())
        )[HomeViewModel::class.java]
    }
    /**
     * Supplies the student list, which decides between the default student prompt and saving the
     * default student.
     */
    private val mineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(requireContext())
        )[MineViewModel::class.java]
    }

    /**
     * Supplies the type list that becomes the titles and pages of the bottom ViewPager.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[PersonalViewModel::class.java]
    }

    /**
     * These lateinit adapters are assigned in initView, and the listeners and observers use them
     * directly. Reading one before initView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var advertiseAdapter: AdvertiseAdapter
    private lateinit var optionAdapter: OptionAdapter
    private lateinit var healthClassAdapter: HealthClassAdapter
    private lateinit var healthClassTypeAdapter: HealthClassTypeAdapter
    /**
     * Uses the same adapter class as the health class list, so both horizontal lists hold
     * HealthClassBean items.
     */
    private lateinit var recommendActivityAdapter: HealthClassAdapter

    /**
     * The value -1 means no scroll position has been recorded yet. The list observers test for a
     * value below 0 to decide whether to render item 0 on the first load.
     */
    private var healthClassLastPosition = -1
    private var recommendActivityLastPosition = -1

    /**
     * tabTvArray and tabLineArray are parallel: index i in each refers to the same tab. initView
     * fills both in the same order, and checkTab indexes them together, so they must stay the same
     * length.
     */
    private val tabTvArray = ArrayList<TextView>()
    private val tabLineArray = ArrayList<View>()
    /**
     * Holds the pager pages. initFragment fills it once, and the pager adapter reads it by
     * position.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * The test type observer replaces the contents of this list in place. The same list is handed
     * to homeNewTabAdapter and to initFragment.
     */
    private var newTabList = ArrayList<TestTypeBean>()

    private lateinit var homeNewTabAdapter: HomeNewTabAdapter

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        // Gives each of the two header bars its status bar handling.
        PublicUtils.setStatusBarView(requireActivity(), requireView().findViewById(R.id.parent_home_header_bar_1))
        PublicUtils.setStatusBarView(requireActivity(), requireView().findViewById(R.id.parent_home_header_bar_2))

        //banner适配器
        advertiseAdapter = AdvertiseAdapter(requireContext(), imgList)

        // 分类tab适配器
        homeNewTabAdapter = HomeNewTabAdapter()

        //设置banner
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(R.id.banner).addBannerLifecycleObserver(this).run {
            // The banner adapter is backed by imgList. The advertise observer later replaces its
            // items with setList.
            setAdapter(advertiseAdapter)
            indicator = CircleIndicator(activity)
        }

        // The order of these seven labels must match optionsImgArray, which is paired with them by
        // index below. It must also match the position switch in initListener.
        val optionStringArray = arrayOf(
            getString(R.string.my_activities),
            getString(R.string.my_homework),
            getString(R.string.my_task),
            getString(R.string.my_plan),
            getString(R.string.health_training),
            getString(R.string.health_map),
            getString(R.string.psychological_test)
        )

        //设置常用功能栏
        requireView().findViewById<MyRecyclerView>(R.id.options_list).layoutManager =
            GridLayoutManager(requireActivity(), 4, RecyclerView.VERTICAL, false)
        //设置健康班级分类栏
        requireView().findViewById<MyRecyclerView>(R.id.health_class_type_list).layoutManager =
            GridLayoutManager(requireActivity(), 4, RecyclerView.VERTICAL, false)

        // Both grids are taken out of nested scrolling, so they do not take part in nested
        // scrolling with their scrolling parent.
        requireView().findViewById<MyRecyclerView>(R.id.options_list).isNestedScrollingEnabled = false
        requireView().findViewById<MyRecyclerView>(R.id.health_class_type_list).isNestedScrollingEnabled = false
        optionAdapter = OptionAdapter()
        healthClassTypeAdapter = HealthClassTypeAdapter()
        requireView().findViewById<MyRecyclerView>(R.id.options_list).adapter = optionAdapter
        requireView().findViewById<MyRecyclerView>(R.id.health_class_type_list).adapter = healthClassTypeAdapter
        // Pairs each drawable with the label at the same index. If optionsImgArray had more
        // entries than optionStringArray, the lookup would throw ArrayIndexOutOfBoundsException.
        optionsImgArray.forEachIndexed { index, imgID ->
            optionAdapter.addData(MenuBean(imgID, optionStringArray[index]))
        }

        //设置班级
        requireView().findViewById<RecyclerView>(R.id.health_class_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        //设置热门活动
        requireView().findViewById<RecyclerView>(R.id.recommend_activity_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Two separate instances are used, so each list keeps its own data and click listener.
        healthClassAdapter = HealthClassAdapter()
        recommendActivityAdapter = HealthClassAdapter()
        requireView().findViewById<RecyclerView>(R.id.health_class_list).adapter = healthClassAdapter
        requireView().findViewById<RecyclerView>(R.id.recommend_activity_list).adapter = recommendActivityAdapter

        //横向列表滑动对齐
        var linearSnapHelper = LinearSnapHelper()
        // A SnapHelper serves one RecyclerView at a time. Attaching the same instance to a second
        // list detaches it from the first, which is why a new helper is created for the second
        // list.
        linearSnapHelper.attachToRecyclerView(requireView().findViewById(R.id.health_class_list))

        linearSnapHelper = LinearSnapHelper()
        linearSnapHelper.attachToRecyclerView(requireView().findViewById(R.id.recommend_activity_list))

        // The order added here defines the tab indices 0 to 2 that checkTab and the pager pages
        // use.
        tabTvArray.add(requireView().findViewById(R.id.time_dynamic_tv))
        tabTvArray.add(requireView().findViewById(R.id.healthy_china_tour_tv))
        tabTvArray.add(requireView().findViewById(R.id.recommend_tv))
        tabLineArray.add(requireView().findViewById(R.id.time_dynamic_line))
        tabLineArray.add(requireView().findViewById(R.id.healthy_china_tour_line))
        tabLineArray.add(requireView().findViewById(R.id.recommend_line))

        // Shows the refresh spinner for the first load. In the shown code, only the advertise
        // observer turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isRefreshing = true
    }

    override fun onResume() {
        super.onResume()
        // Every return to this screen requests all the data again, in addition to pull-to-refresh.
        initData()
    }

    override fun initData() {
        // The result decides whether the default student prompt appears or the default student is
        // saved.
        mineViewModel.getStudentList()
        //广告参数
        advertiseViewModel.getAdvertiseList(1, 1, 1, 10, "")

        // Results arrive asynchronously through the observers in initSubscribe. The order of these
        // calls does not fix the order of their results.
        homeViewModel.getHealthClassList(1)
        homeViewModel.getHealthTypeList()
        homeViewModel.actInfoGetList(1, 0, 2)

        // The "advTipType" result becomes the tab titles and pager pages.
        personalViewModel.getTestTypeList("advTipType")

        // Posts ParentEvent with 0 and the pager's current page each time data loads. Before the
        // pager has pages, currentItem is 0.
        BusUtils.post(ParentEvent(0, requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).currentItem))
    }

    override fun initListener() {
        //健康班级
        requireView().findViewById<TextView>(R.id.tv_more_health_class).setOnClickListener {
            // Called with no arguments, this opens the class list with no preselected type. It
            // does nothing while healthTypeList is still null.
            setDataToHealthClass()
        }
        //热门活动
        requireView().findViewById<TextView>(R.id.tv_more_active).setOnClickListener {
            AllTabActivity.start(requireContext(), 10)
        }
        //下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).setOnRefreshListener {
            // Pull-to-refresh runs exactly the same requests as onResume.
            initData()
        }
        //折叠功能
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener { _, verticalOffset ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isEnabled = verticalOffset >= 0
        }

        //广告点击事件
        requireView().findViewById<Banner<AdvertiseBean, AdvertiseAdapter>>(R.id.banner).setOnBannerListener { data, _ ->
            WebActivity.start(
                requireContext(),
                type = 2,
                id = (data as AdvertiseBean).id ?: ""
            )
        }

        //常用功能点击事件
        optionAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // Positions follow the order of optionStringArray. Positions 0 to 3 open
                // AllTabActivity with 1 to 4, positions 4 and 5 open WebActivity with 10 and 1,
                // and position 6 opens AllTabActivity with 8. Any other position is ignored.
                0 -> AllTabActivity.start(requireContext(), 1)
                1 -> AllTabActivity.start(requireContext(), 2)
                2 -> AllTabActivity.start(requireContext(), 3)
                3 -> AllTabActivity.start(requireContext(), 4)
                4 -> WebActivity.start(requireContext(), "", "", 10)
                5 -> WebActivity.start(requireContext(), "", "", 1)
                6 -> AllTabActivity.start(requireContext(), 8)
            }
        }

        //健康班级子分类
        healthClassTypeAdapter.setOnItemClickListener { adapter, _, position ->
            val item = healthClassTypeAdapter.getItem(position)
            // Passes the tapped type's id and title, so the list opens with that type preselected.
            setDataToHealthClass(item.id, item.title)
        }

        //HealthClassAdapter滑动监听
        requireView().findViewById<RecyclerView>(R.id.health_class_list).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Runs on scroll state changes (drag, settle, idle), not on each pixel scrolled.
                // findLastCompletelyVisibleItemPosition returns -1 when no card is fully visible,
                // and such a value is ignored. For example, dragging from card 2 to card 3 may
                // report 2, 2 and then 3, and only the change to 3 re-renders the panel.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The cast relies on the LinearLayoutManager set in initView.
                    val layoutManager = recyclerView.layoutManager
                    val lastVisibleItemPosition =
                        (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    // 最后完整可见项变化时刷新
                    if (healthClassLastPosition != lastVisibleItemPosition && lastVisibleItemPosition >= 0) {
                        // The position is stored before rendering, so the observer's check for a
                        // value below 0 stops resetting the panel to item 0 after the first
                        // scroll.
                        healthClassLastPosition = lastVisibleItemPosition
                        setHealthClassData(healthClassLastPosition)
                    }
                }
            }
        )

        //热门活动滑动监听
        requireView().findViewById<RecyclerView>(R.id.recommend_activity_list).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Works the same way as the health class listener, but for the activity list and
                // its own stored position.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val layoutManager = recyclerView.layoutManager
                    val lastVisibleItemPosition =
                        (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    // 最后完整可见项变化时刷新
                    if (recommendActivityLastPosition != lastVisibleItemPosition && lastVisibleItemPosition >= 0) {
                        // The stored value is also what the activity observer clamps into range
                        // after a reload.
                        recommendActivityLastPosition = lastVisibleItemPosition
                        setRecommendActivityData(recommendActivityLastPosition)
                    }
                }
            }
        )

        // Tapping a card opens the same WebActivity type 3 page, with the course id, as the learn
        // button in the detail panel.
        healthClassAdapter.setOnItemClickListener { _, _, position ->
            val item = healthClassAdapter.getItem(position)
            WebActivity.start(requireContext(), type = 3, id = item.curriculumId ?: "")
        }

        recommendActivityAdapter.setOnItemClickListener { _, _, position ->
            val item = recommendActivityAdapter.getItem(position)
            // item.status must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException otherwise. The arguments match the detail panel's sign-up
            // button.
            CommonWebActivity.start(requireContext(), "", "", 1, item.id,
                0, "",
                Integer.parseInt(item.status), item.motionName, item.money, item.completeStatus
            )
        }

        // Each tab layout only moves the pager. onPageSelected then restyles the tabs, so a tap
        // and a swipe give the same highlighting.
        requireView().findViewById<LinearLayout>(R.id.time_dynamic_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).currentItem = 0
        }
        requireView().findViewById<LinearLayout>(R.id.healthy_china_tour_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).currentItem = 1
        }
        requireView().findViewById<LinearLayout>(R.id.recommend_layout).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).currentItem = 2
        }

        // Only onPageSelected does any work. The other two callbacks are required by the interface
        // and left empty.
        requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Restyles both the fixed text tabs and the adapter-driven title row for the
                    // newly selected page.
                    checkTab(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            }
        )

        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            // activity?.run skips the launch if the fragment is no longer attached. The scanner is
            // started with 1.
            activity?.run { ScannerActivity.start(this, 1) }
        }

        // A title's position equals its page index, because the pages are built from the same list
        // in the same order.
        homeNewTabAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<RecyclerView>(R.id.rv_titles).scrollToPosition(position)
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).currentItem = position
        }
    }

    /**
     * Builds the pages only while fragments is empty, so the first non-empty tab list fixes the
     * number and kind of pages. Later results update the titles but not the pages. Each value is
     * parsed with Integer.parseInt, which throws for a non-numeric value.
     */
    private fun initFragment(list: ArrayList<TestTypeBean>) {
        if (fragments.isEmpty()) {
            list.forEach {
                fragments.add(HomeNewTabFragment(Integer.parseInt(it.value)))
            }
            // The adapter uses childFragmentManager, so the pages belong to this fragment.
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the visible page to RESUMED and
            // holds the others at STARTED.
            val homeAdapter = object : FragmentPagerAdapter(
                childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }
            }
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).adapter = homeAdapter
            // This keeps up to two pages on each side of the current page alive. With three tabs,
            // all pages stay created.
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).offscreenPageLimit = 2
            requireView().findViewById<ViewPager>(R.id.parent_home_viewpager).currentItem = 0
            // checkTab is called directly, without waiting for the page listener, so the first tab
            // is styled as soon as the pager is built.
            checkTab(0)

            // The span count equals the page count, so all titles sit in a single row.
            requireView().findViewById<RecyclerView>(R.id.rv_titles).layoutManager =
                GridLayoutManager(context, fragments.size, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_titles).adapter = homeNewTabAdapter
            homeNewTabAdapter.setList(newTabList)
        }
    }

    /**
     * 默认学校弹窗
     * */
    var defaultStudentDialog: PromptDialog? = null
    /**
     * Caches the health class types from the type list result. It stays null until the first
     * non-empty result, and setDataToHealthClass does nothing until then.
     */
    var healthTypeList: ArrayList<HealthClassBean>? = null

    /**
     * First clears isCheck on every title bean and sets it on the one at index. getOrNull leaves
     * every title unchecked if index is beyond the data. It then styles the three fixed text tabs,
     * so an index outside 0 to 2 leaves all three unselected.
     */
    private fun checkTab(index: Int) {
        if (homeNewTabAdapter.data.isNotEmpty()) {
            if (homeNewTabAdapter.data.size > 0) {
                homeNewTabAdapter.data.forEach {
                    it.isCheck = false
                }
                // For example, checkTab(1) checks only the second title, and notifyDataSetChanged
                // redraws the whole row.
                homeNewTabAdapter.data.getOrNull(index)?.isCheck = true
                homeNewTabAdapter.notifyDataSetChanged()
            }
        }
        for (i in tabTvArray.indices) {
            if (i == index) {
                tabTvArray[i].setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
                // The selected tab is black, bold and 16sp with its underline visible. The other
                // tabs are gray_6, normal and 15sp.
                tabTvArray[i].setTypeface(null, Typeface.BOLD)
                tabTvArray[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.toFloat())
                tabLineArray[i].visibility = View.VISIBLE
            } else {
                tabTvArray[i].setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_6
                    )
                )
                tabTvArray[i].setTypeface(
                    null, Typeface.NORMAL
                )
                tabTvArray[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.toFloat())
                // INVISIBLE rather than GONE keeps the underline's space, so the tab row does not
                // shift when the selection changes.
                tabLineArray[i].visibility = View.INVISIBLE
            }
        }
    }

    private fun showDefaultStudentDialog() {
        // Any earlier dialog is dismissed before a new one is made. Because this runs on each
        // empty result, that happens on every resume, and dialogs do not stack.
        defaultStudentDialog?.dismiss()
        defaultStudentDialog = PromptDialog(context)
        defaultStudentDialog?.isShowCancel(true)
        defaultStudentDialog?.setContent(getString(R.string.default_student_prompt))
        defaultStudentDialog?.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                activity?.run {
                    // Confirming opens the school selection with "2" and then closes the prompt.
                    // Cancelling only closes it.
                    SelectSchoolActivity.start(this, "2")
                }
                defaultStudentDialog?.dismiss()
            }

            override fun onCancel() {
                defaultStudentDialog?.dismiss()
            }

        })
        defaultStudentDialog?.show()
    }

    override fun initSubscribe() {
        // Observers are bound to this fragment as lifecycle owner, so results are delivered only
        // while it is at least started. Null results are ignored.
        mineViewModel.getStudentListResult.observe(this) { myResult: MyResult<*>? ->
            myResult ?: return@observe
            myResult.error
            // If success is null, nothing changes, and the previous header text and saved values
            // remain.
            val success: ArrayList<StudentBean>? = myResult.success as ArrayList<StudentBean>?
            success?.let {
                // An empty list shows the prompt and puts the no-default placeholders in the
                // header.
                if (it.isEmpty()) {
                    //默认学校学生为空
                    showDefaultStudentDialog()
                    requireView().findViewById<TextView>(R.id.tv_now_school).text =
                        getString(R.string.no_default_school)
                    requireView().findViewById<TextView>(R.id.tv_now_student).text =
                        getString(R.string.no_default_student)
                } else {
                    // Closes a prompt left open from an earlier empty result once students exist.
                    defaultStudentDialog?.dismiss()
                    it.forEach { studentBean ->
                        //有默认学生
                        run {
                            // Only a student with status "2" is saved and shown. If several match,
                            // the last one wins, because each later write overwrites the earlier
                            // one. If none match, the stored values and header stay unchanged. The
                            // student id must parse as an integer.
                            if (studentBean.status == "2") {
                                //保存默认学生id
                                SpUtils.putSp(
                                    "sp_default_student_id",
                                    Integer.parseInt(studentBean.id)
                                )
                                //保存默认学生名字
                                SpUtils.putSp(
                                    "sp_default_student_name",
                                    studentBean.name
                                )
                                //保存默认学生班级名称
                                SpUtils.putSp(
                                    "sp_default_student_grade_and_class",
                                    studentBean.gradeName + studentBean.className
                                )
                                //保存班级名称
                                SpUtils.putSp(
                                    "sp_default_student_class",
                                    studentBean.className
                                )
                                //保存学校id
                                SpUtils.putSp(
                                    "sp_default_student_school_id",
                                    studentBean.schoolId
                                )
                                // The grade and class are saved joined with no separator, as
                                // gradeName followed directly by className.
                                requireView().findViewById<TextView>(R.id.tv_now_school).text =
                                    studentBean.schoolName
                                requireView().findViewById<TextView>(R.id.tv_now_student).text =
                                    studentBean.name
                            }
                        }
                    }
                }
            }
        }

        // This is the only observer that stops the refresh spinner. The spinner therefore ends
        // when the advertise response arrives, whatever the state of the other requests.
        advertiseViewModel.getAdvertiseListResult.observe(this) { myResult: MyResult<*>? ->
            myResult ?: return@observe
            requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe).isRefreshing = false
            myResult.error
            val success: AdvertiseResult? = myResult.success as AdvertiseResult?
            success?.let {
                // Only a result whose type is 1 updates the banner. Any other type leaves the
                // current images in place.
                if (it.type == 1) {
                    advertiseAdapter.setList(it.list)
                }
            }
        }

        // The list is replaced even when empty. setHealthClassData ignores empty data, so the
        // panel keeps its previous contents.
        homeViewModel.getHealthClassListResult.observe(this) { myResult: MyResult<*>? ->
            myResult ?: return@observe

            myResult.error
            val success: ArrayList<HealthClassBean>? = myResult.success as ArrayList<HealthClassBean>?
            success?.let {
                healthClassAdapter.setList(it)
                // Item 0 is rendered only before any scroll has been recorded. After a scroll, the
                // panel changes again on the next scroll change.
                if (healthClassLastPosition < 0) {
                    setHealthClassData(0)
                }
            }
        }

        homeViewModel.getHealthTypeListResult.observe(this) { myResult: MyResult<*>? ->
            myResult ?: return@observe
            myResult.error
            val success: ArrayList<HealthClassBean>? =
                myResult.success as ArrayList<HealthClassBean>?
            success?.let {
                // An empty type list keeps both the previous grid and the cached healthTypeList.
                if (it.isNotEmpty()) {
                    healthClassTypeAdapter.setList(it)
                    healthTypeList = it
                }
            }
        }

        homeViewModel.actInfoGetListResult.observe(this) { myResult: MyResult<*>? ->
            myResult ?: return@observe
            myResult.error
            val success: ArrayList<HealthClassBean>? = myResult.success as ArrayList<HealthClassBean>?
            success?.let {
                if (it.isNotEmpty()) {
                    // A non-empty list shows the section title and shadow, which the empty branch
                    // hides.
                    requireView().findViewById<LinearLayout>(R.id.recommend_title_layout).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.view_shadow_recommend).visibility = View.VISIBLE
                    recommendActivityAdapter.setList(it)
                    // For example, if the stored position is 4 and the new list has 3 items,
                    // minOf(4, 2) renders the card at index 2.
                    if (recommendActivityLastPosition < 0) {
                        setRecommendActivityData(0)
                    } else {
                        // Reloads re-render the card at the stored scroll position, kept
                        // inside the new list.
                        setRecommendActivityData(minOf(recommendActivityLastPosition, it.size - 1))
                    }
                } else {
                    //当列表为空时
                    setRecommendActivityData(0)
                    requireView().findViewById<LinearLayout>(R.id.recommend_title_layout).visibility = View.GONE
                    requireView().findViewById<View>(R.id.view_shadow_recommend).visibility = View.GONE
                }
            }
        }

        personalViewModel.getTestTypeListResult.observe(this) {
            it ?: return@observe
            it.error
            val success: ArrayList<TestTypeBean>? = it.success as ArrayList<TestTypeBean>?
            success?.apply {
                if (this.isNotEmpty()) {
                    // Clearing and refilling in place keeps newTabList the same object that was
                    // handed to the adapter.
                    newTabList.clear()
                    newTabList.addAll(this)
                    homeNewTabAdapter.setList(newTabList)
                    try {
                        // Marks the first title as selected in the freshly set list. On the first
                        // build, initFragment's checkTab(0) does the same.
                        homeNewTabAdapter.data[0].isCheck = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Only the first call builds pages. Later calls return without changes because
                    // fragments is no longer empty.
                    initFragment(newTabList)
                }
            }
        }
    }

    /**
     * 设置健康班级
     * */
    private fun setHealthClassData(position: Int) {
        //设置健康班级
        if (healthClassAdapter.data.isNotEmpty()) {
            // position must also be below the data size, because data[position] throws
            // IndexOutOfBoundsException otherwise. The scroll listener supplies visible indices,
            // which stay inside that range.
            if (position >= 0) {
                val data = healthClassAdapter.data[position]
                requireView().findViewById<TextView>(R.id.health_class_name_tv).text = data.title ?: ""
                // A blank score gives a rating and label of 0. Otherwise the score is parsed as a
                // float, so a score of "4" shows a rating of 4 and the label "4.0". A non-numeric
                // score throws NumberFormatException.
                requireView().findViewById<RatingBar>(R.id.health_class_rating_view).rating =
                    if (TextUtils.isEmpty(data.score)) 0f
                    else data.score.toFloat()
                requireView().findViewById<TextView>(R.id.health_class_rating_tv).text =
                    if (TextUtils.isEmpty(data.score)) "0"
                    else data.score.toFloat().toString()
                // The avatar is cropped to a circle, with default_head used as both the
                // placeholder and the error image. A blank portrait loads default_head directly.
                val options = RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                Glide.with(this)
                    .load(if (TextUtils.isEmpty(data.portrait)) R.drawable.default_head else data.portrait)
                    .apply(options)
                    .into(requireView().findViewById<ImageView>(R.id.health_class_avatar))
                requireView().findViewById<TextView>(R.id.health_class_teacher_name).text = data.name ?: ""
                // The listener is bound again on each render, so the button always opens the
                // course of the card currently shown.
                requireView().findViewById<Button>(R.id.btn_health_class_learn).setOnClickListener {
                    WebActivity.start(requireContext(), type = 3, id = data.curriculumId ?: "")
                }
            }
        }
    }

    /**
     * 打开健康班级列表
     * */
    private fun setDataToHealthClass(healthClassType: String = "", healthClassTypeName: String = "") {
        // Nothing happens while healthTypeList is null. Otherwise it builds titles and ids in the
        // same order, so index i in both lists describes the same type.
        healthTypeList?.run {
            val tabList = ArrayList<String?>()
            val tabIdList = ArrayList<String?>()
            forEach {
                tabList.add(it.title)
                tabIdList.add(it.id)
            }
            val bundle = Bundle()
            // Both lists go into the Bundle as Serializable ArrayLists under the keys "tabList"
            // and "tabIdList".
            bundle.putSerializable("tabList", tabList)
            bundle.putSerializable("tabIdList", tabIdList)
            // A blank type id opens the list with no preselected type. Otherwise the type id and
            // name are passed on.
            if (healthClassType.isNotBlank())
                AllTabActivity.start(requireContext(), 9, bundle, healthClassType, healthClassTypeName)
            else
                AllTabActivity.start(requireContext(), 9, bundle)
        }
    }

    /**
     * 设置推荐活动
     * */
    private fun setRecommendActivityData(position: Int) {
        // The caller must keep position below the data size. An empty list or a negative position
        // hides the sign-up block and the activity name instead.
        if (recommendActivityAdapter.data.isNotEmpty() && position >= 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_signup).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.recommend_activity_name_tv).visibility = View.VISIBLE
            val data = recommendActivityAdapter.data[position]
            requireView().findViewById<TextView>(R.id.recommend_activity_name_tv).text = data.name ?: ""
            // Only the text before the first space of each date is kept, so a value of the form
            // "day time" shows just the day part. A value with no space is shown whole.
            requireView().findViewById<TextView>(R.id.recommend_activity_date_tv).text = "${data.startDate.split(" ")[0]} ~ ${
                data.endDate.split(
                    " "
                )[0]
            }"
            // The label is the enroll count followed by the sign-up suffix.
            requireView().findViewById<TextView>(R.id.recommend_activity_sign_tv).text =
                if (TextUtils.isEmpty(data.enrollNumber.toString())) "0人报名"
                else "${data.enrollNumber}人报名"
            //完成度 1，  完成就不显示，没完成就显示该按钮
            if (data.completeStatus == 1) {
                requireView().findViewById<Button>(R.id.btn_recommend_activity_learn).visibility = View.GONE
            } else {
                requireView().findViewById<Button>(R.id.btn_recommend_activity_learn).visibility = View.VISIBLE
            }
            // The listener is bound again on each render, so the button passes the displayed
            // activity. status must parse as an integer.
            requireView().findViewById<Button>(R.id.btn_recommend_activity_learn).setOnClickListener {
                CommonWebActivity.start(requireContext(), "", "", 1, data.id,
                    0, "",
                    Integer.parseInt(data.status), data.motionName, data.money, data.completeStatus
                )
            }
        } else {
            //列表为空时隐藏报名信息和活动名称
            requireView().findViewById<LinearLayout>(R.id.ll_signup).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.recommend_activity_name_tv).visibility = View.GONE
        }
    }

    /**
     * The order must match optionStringArray and the click switch in initListener. Property
     * initializers run at construction, so the array is ready before initView reads it, even
     * though it is declared later in the class.
     */
    private val optionsImgArray = intArrayOf(
        R.drawable.my_activity,
        R.drawable.my_homework,
        R.drawable.my_task,
        R.drawable.my_plan,
        R.drawable.health_training_logo,
        R.drawable.health_map,
        R.drawable.psychological_test_parent
    )

    /**
     * The backing list handed to AdvertiseAdapter in initView. Like optionsImgArray, it is
     * initialized at construction, before initView uses it.
     */
    private val imgList = ArrayList<AdvertiseBean>()

    companion object {
        private const val TAG = "HomeFragment"
    }
}
