/*
 * Shows score data on two ViewPager pages, ScoreFragment(1) and ScoreFragment(2), under two text
 * tabs. Tapping a tab sets the pager's current item, and the page change listener calls checkTab.
 * Tab highlighting therefore follows both taps and swipes. tabArray and fragments must be filled
 * in the same order before the adapter is attached, since checkTab and getItem both index by page
 * position. The companion start method launches the screen with no extras.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R

/**
 * 从设备中获取成绩
 * */
class BootDeviceActivity : BaseActivity() {

    /**
     * The activity keeps these instances, and the pager adapter returns them unchanged from
     * getItem.
     */
    private val fragments = ArrayList<Fragment>()
    private val tabArray = ArrayList<TextView>()

    override fun setLayoutViewId() = R.layout.activity_boot_device

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.get_results_from_device)

        tabArray.add(findViewById(R.id.acquired_btn))
        tabArray.add(findViewById(R.id.not_obtained_btn))

        fragments.add(ScoreFragment(1))
        fragments.add(ScoreFragment(2))

        // With this behaviour only the visible page is resumed, while the other pages stay at
        // STARTED.
        val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        findViewById<ViewPager>(R.id.score_viewpager).adapter = pagerAdapter
        //默认起始位置
        findViewById<ViewPager>(R.id.score_viewpager).currentItem = 0
        // Highlights the first tab directly, so the initial state does not depend on the page
        // change listener.
        checkTab(0)

    }

    override fun initListener() {
        findViewById<TextView>(R.id.acquired_btn).setOnClickListener {
            findViewById<ViewPager>(R.id.score_viewpager).currentItem = 0
        }
        findViewById<TextView>(R.id.not_obtained_btn).setOnClickListener {
            findViewById<ViewPager>(R.id.score_viewpager).currentItem = 1
        }
        findViewById<ViewPager>(R.id.score_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {

        }
    }

    /**
     * Walks every tab. The tab at position gets white text on the acquired_bg drawable, and every
     * other tab gets description_color_press text on a white background. A position outside 0..1
     * leaves both tabs unselected.
     */
    private fun checkTab(position: Int) {
        val numTabs = tabArray.size
        for (i in 0 until numTabs) {
            if (i == position) { //第几个导航_Item选中 字体和背景色变化
                tabArray[i].setTextColor(ContextCompat.getColor(this, R.color.white))
                tabArray[i].background = ContextCompat.getDrawable(this, R.drawable.acquired_bg)
            } else {
                tabArray[i].setTextColor(ContextCompat.getColor(this, R.color.description_color_press))
                tabArray[i].setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    override fun initData() {
    }

    override fun initSubscribe() {
    }

    companion object {
        private const val TAG = "BootDeviceActivity"

        /**
         * Starts BootDeviceActivity from any Context without passing extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, BootDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
