/*
 * Shows tasks in four tabs, each a TaskManageFragment in a ViewPager. The fragment index, the
 * underline index and the page number match for every tab. A tab click sets the page, and the page
 * change listener then calls checkTab to move the underline. Swipes follow that same path. The
 * menu button opens NewTaskActivity.
 */
package com.obvera.teacher.home.task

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

class TaskManageActivity : BaseActivity() {
    /**
     * Position i holds the fragment for tab i; the adapter serves them from here.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Underlines in tab order; checkTab uses the page number as their index.
     */
    private val tabLineArray = ArrayList<View>()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_task_manage
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.all_tasks)
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.add_green_img)

        tabLineArray.add(findViewById(R.id.newly_created_line))
        tabLineArray.add(findViewById(R.id.published_line))
        tabLineArray.add(findViewById(R.id.in_progress_line))
        tabLineArray.add(findViewById(R.id.completed_line))

        // Each fragment gets its tab number from 0 to 3.
        fragments.add(TaskManageFragment(0))
        fragments.add(TaskManageFragment(1))
        fragments.add(TaskManageFragment(2))
        fragments.add(TaskManageFragment(3))
        findViewById<ViewPager>(R.id.all_task_viewpager)
            .adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }
            }
        findViewById<ViewPager>(R.id.all_task_viewpager)
            .offscreenPageLimit = 3

        findViewById<ViewPager>(R.id.all_task_viewpager)
            .currentItem = 0

        // Called directly so the first underline is shown before any page change event arrives.
        checkTab(0)
    }

    override fun initData() {
    }

    override fun initListener() {
        baseMenuView.setOnClickListener {
            NewTaskActivity.start(this)
        }
        // Tab clicks only change the page; the underline follows through onPageSelected.
        findViewById<LinearLayout>(R.id.newly_created_layout)
            .setOnClickListener {
                findViewById<ViewPager>(R.id.all_task_viewpager)
                    .currentItem = 0
            }

        findViewById<LinearLayout>(R.id.published_layout)
            .setOnClickListener {
                findViewById<ViewPager>(R.id.all_task_viewpager)
                    .currentItem = 1
            }

        findViewById<LinearLayout>(R.id.in_progress_layout)
            .setOnClickListener {
                findViewById<ViewPager>(R.id.all_task_viewpager)
                    .currentItem = 2
            }

        findViewById<LinearLayout>(R.id.completed_layout)
            .setOnClickListener {
                findViewById<ViewPager>(R.id.all_task_viewpager)
                    .currentItem = 3
            }

        findViewById<ViewPager>(R.id.all_task_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Both swipes and tab clicks reach here.
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

        })
    }

    private fun checkTab(position: Int) {
        repeat(tabLineArray.size) {
            if (it == position) {
                tabLineArray[it].visibility = View.VISIBLE
            } else {
                tabLineArray[it].visibility = View.INVISIBLE
            }
        }
    }

    override fun initSubscribe() {
    }

    companion object {
        private const val TAG = "TaskManageActivity"

        fun start(context: Context) {
            val intent = Intent(context, TaskManageActivity::class.java)
            context.startActivity(intent)
        }
    }
}
