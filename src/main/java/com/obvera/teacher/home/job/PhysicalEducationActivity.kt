/*
 * Shows a four-page screen of assignments, with one underline view per tab that marks the page in
 * view. initView builds the four underline views and four PhysicalEducationFragment pages in the
 * same index order. It also puts the pages in a ViewPager and marks tab 0 as selected.
 * initListener links each tab layout to its page index and redraws the underlines through checkTab
 * whenever the pager selects a page. The menu button opens NewJobActivity.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R

class PhysicalEducationActivity : BaseActivity() {

    companion object {
        private const val TAG = "PhysicalEducationActivity"
        /**
         * Needs only a Context; no extras are put in the Intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, PhysicalEducationActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Index i holds the page for tab i; the pager adapter returns these same instances rather than
     * creating new ones.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Filled in tab order (new, published, in progress, completed) so that checkTab's index lines
     * up with the pager position.
     */
    private val tabLineArray = ArrayList<View>()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_physical_education
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.all_assignments)

        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.add_green_img)

        tabLineArray.add(findViewById(R.id.newly_created_line))
        tabLineArray.add(findViewById(R.id.published_line))
        tabLineArray.add(findViewById(R.id.in_progress_line))
        tabLineArray.add(findViewById(R.id.completed_line))


        // The constructor arguments 1 to 4 line up with positions 0 to 3, so page n shows the list
        // for argument n + 1.
        fragments.apply {
            add(PhysicalEducationFragment(1))
            add(PhysicalEducationFragment(2))
            add(PhysicalEducationFragment(3))
            add(PhysicalEducationFragment(4))
        }
        // With this behavior only the visible page is moved to RESUMED; other pages stay at
        // STARTED.
        val fragmentPagerAdapter = object :
            FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        findViewById<ViewPager>(R.id.all_assignments_viewpager).adapter = fragmentPagerAdapter
        findViewById<ViewPager>(R.id.all_assignments_viewpager).apply {
            // A limit of 3 with four pages keeps every page alive, so switching tabs never
            // recreates a fragment.
            offscreenPageLimit = 3
            currentItem = 0
        }
        // The underline for the first page is set directly here rather than waiting for an
        // onPageSelected callback.
        checkTab(0)
    }

    override fun initListener() {
        baseMenuView.setOnClickListener {
            NewJobActivity.start(this)
        }

        // Each click only moves the pager; the underline follows through onPageSelected, not
        // through this handler.
        findViewById<LinearLayout>(R.id.newly_created_layout).setOnClickListener {
            findViewById<ViewPager>(R.id.all_assignments_viewpager).currentItem = 0
        }
        findViewById<LinearLayout>(R.id.published_layout).setOnClickListener {
            findViewById<ViewPager>(R.id.all_assignments_viewpager).currentItem = 1
        }
        findViewById<LinearLayout>(R.id.in_progress_layout).setOnClickListener {
            findViewById<ViewPager>(R.id.all_assignments_viewpager).currentItem = 2
        }
        findViewById<LinearLayout>(R.id.completed_layout).setOnClickListener {
            findViewById<ViewPager>(R.id.all_assignments_viewpager).currentItem = 3
        }
        findViewById<ViewPager>(R.id.all_assignments_viewpager).addOnPageChangeListener(object :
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
    }

    /**
     * Position 2, for example, shows the third line and hides the rest. INVISIBLE keeps each
     * line's layout space, so the tab row does not shift. An index outside 0 to 3 hides all four
     * lines.
     */
    private fun checkTab(position: Int) {
        for (i in 0 until tabLineArray.size) {
            if (i == position) {
                tabLineArray[i].visibility = View.VISIBLE
            } else {
                tabLineArray[i].visibility = View.INVISIBLE
            }
        }
    }

    override fun initData() {
    }

    override fun initSubscribe() {
    }
}
