/*
 * Shows health-class categories as a horizontal, snapping tab strip above a ViewPager with one
 * HealthTypeMoreFragment per category. HomeViewModel supplies the category list; when a non-empty
 * list arrives, the first tab is marked and the pager is built from the adapter's data in the same
 * order. Tab taps and page swipes both go through checkTab, which sets isCheck on exactly one item
 * so HealthTypeAdapter underlines it. The strip and the pager stay in step because tab index i and
 * page index i refer to the same category.
 */
package com.obvera.teacher.home.healthclass

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.HealthTypeBean

/**
 * 健康课
 */
class HealthClassActivity : BaseActivity() {

    companion object {
        private const val TAG = "HealthClassActivity"

        /**
         * Starts the screen with no extras; the category list is loaded from the view model.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, HealthClassActivity::class.java))
        }
    }

    /**
     * Created in initView and used by initListener and checkTab, so initView must run first.
     */
    private lateinit var adapter: HealthTypeAdapter

    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    /**
     * Fragment集合
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_health_class
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.health_class)

        findViewById<RecyclerView>(R.id.health_class_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = HealthTypeAdapter()
        findViewById<RecyclerView>(R.id.health_class_list).adapter = adapter

        // Snaps the strip so an item settles in place after a fling.
        val linearSnapHelper = LinearSnapHelper()
        linearSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.health_class_list))
    }

    override fun initData() {
        homeViewModel.getHealthTypeList()
    }

    override fun initListener() {
        // Setting currentItem to a different page also fires onPageSelected, so checkTab may run
        // twice for one tap with the same position.
        adapter.setOnItemClickListener { _, _, position ->
            checkTab(position)
            findViewById<ViewPager>(R.id.health_class_viewpager).currentItem = position
        }
        // Swipes reach checkTab only through onPageSelected.
        findViewById<ViewPager>(R.id.health_class_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // 页面被选中
            override fun onPageSelected(position: Int) {
                // 选中tab
                checkTab(position)
            }

            // 页面滚动时被调用
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Left empty because the interface requires all three callbacks.
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Marks only the item at position; for position 2 in a list of four, index 2 becomes true and
     * 0, 1 and 3 false. Every row is then rebound, and the strip scrolls to the chosen tab.
     */
    private fun checkTab(position: Int) {
        for (i in 0 until adapter.data.size) {
            if (i == position) {
                adapter.data[i].isCheck = true
            } else {
                adapter.data[i].isCheck = false
            }
        }
        adapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.health_class_list).scrollToPosition(position)
    }

    /**
     * Builds one fragment per category from each item's id, in adapter order, so page i shows the
     * category of tab i.
     */
    private fun setData() {
        for (data in adapter.data) {
            fragments.add(HealthTypeMoreFragment(data.id)) // 动态设置数据
        }
        findViewById<ViewPager>(R.id.health_class_viewpager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }
            }
        // Keeps every page attached; five categories give a limit of 4, and a single category
        // gives 0, which ViewPager raises to its default of 1.
        findViewById<ViewPager>(R.id.health_class_viewpager).offscreenPageLimit =
            fragments.size - 1
        findViewById<ViewPager>(R.id.health_class_viewpager).currentItem = 0
    }

    override fun initSubscribe() {
        homeViewModel.getHealthTypeListResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.let { e -> Kit.showErrorToast(e) }
            // The adapter has to hold the new list first, because checkTab and setData both read
            // adapter.data.
            it.success?.let { data ->
                adapter.setList(data)

                // An empty list shows no tabs and builds no pager.
                if (adapter.data.isNotEmpty()) {
                    checkTab(0)
                    setData()
                }
            }
        })
    }

}
