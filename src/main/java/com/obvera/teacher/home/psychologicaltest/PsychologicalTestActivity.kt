/*
 * Shows four PsychologicalTestFragment pages, built with arguments 0 to 3, in a ViewPager under a
 * row of four tabs. Each tab has an underline view. Tab clicks set the pager's current page, and
 * every page change calls checkTab, which shows only the matching underline. The fragments list
 * and the underline list must stay in the same order, because a page position indexes both. The
 * menu button opens NewTestActivity.
 */
package com.obvera.teacher.home.psychologicaltest

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import kotlinx.android.synthetic.main.activity_psychological_test.*

/**
 * Description  : 心理测验 全部测试
 */
class PsychologicalTestActivity : BaseActivity() {

    // The index of each fragment is its page position.
    private val fragments = ArrayList<Fragment>()
    // Underlines are stored in tab order so that checkTab(position) marks the tab of the same
    // page.
    private val tabLineArray = ArrayList<View>()

    companion object {

        private const val TAG = "PsychologicalTestActivity"

        fun start(context: Context) {
            context.startActivity(
                Intent(context, PsychologicalTestActivity::class.java)
            )
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_psychological_test
    }

    override fun initSubscribe() {

    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.all_tests)
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.add_green_img)
        tabLineArray.add(newly_created_line)
        tabLineArray.add(published_line)
        tabLineArray.add(in_progress_line)
        tabLineArray.add(completed_line)
        fragments.add(PsychologicalTestFragment(0))
        fragments.add(PsychologicalTestFragment(1))
        fragments.add(PsychologicalTestFragment(2))
        fragments.add(PsychologicalTestFragment(3))
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed,
        // and the others stop at STARTED. getItem hands back the prebuilt instances.
        val pagerAdapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
        }
        all_tests_viewpager.adapter = pagerAdapter
        // A limit of 3 keeps the current page plus three neighbours, so all four fragments stay
        // alive while switching.
        all_tests_viewpager.offscreenPageLimit = 3
        all_tests_viewpager.currentItem = 0
        // The listener is added later in initListener and does not fire for the initial page, so
        // the first underline is set by hand here.
        checkTab(0)
    }

    override fun initListener() {

        baseMenuView.setOnClickListener {
            NewTestActivity.start(this@PsychologicalTestActivity, 1, null)
        }

        newly_created_layout.setOnClickListener {
            // Setting currentItem triggers onPageSelected, so clicks don't update the underline
            // themselves.
            all_tests_viewpager.currentItem = 0
        }
        published_layout.setOnClickListener {
            all_tests_viewpager.currentItem = 1
        }
        in_progress_layout.setOnClickListener {
            all_tests_viewpager.currentItem = 2
        }
        completed_layout.setOnClickListener {
            all_tests_viewpager.currentItem = 3
        }
        all_tests_viewpager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Runs for both swipes and tab clicks, keeping the underline in step with the visible
            // page.
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }
        })
    }

    // Non-selected underlines become INVISIBLE rather than GONE, so the tab heights don't shift. A
    // position outside 0 to 3 hides all of them.
    private fun checkTab(position: Int) {
        var tabView: View
        val length = tabLineArray.size
        for (i in 0 until length) {
            tabView = tabLineArray[i]
            if (i == position) {
                tabView.visibility = View.VISIBLE
            } else {
                tabView.visibility = View.INVISIBLE
            }
        }
    }

    override fun initData() {


    }
}
