/*
 * Shows three message lists in a ViewPager, one AllTabFragment per category, with three tab labels
 * above them. Each page gets the shared MESSAGE code plus its own category code. Tab clicks move
 * the pager, and swipes report through the page-change listener. Both paths end in checkTab, so
 * the tab styling follows the visible page. The pager and tab views are looked up by id in the
 * fragment's view each time they are used, so no view references are kept in fields.
 */
package com.obvera.parent.news

import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.home.common.AllTabFragment
import com.obvera.parent.home.expert.ExpertConsultingActivity

class NewsFragmentParent : BaseFragment() {

    /**
     * Holds the pages in tab order. It is cleared before refilling so that a second initView call
     * still leaves exactly three pages.
     */
    private val fragments = ArrayList<Fragment>()

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_news_parent
    }

    override fun initView() {
        // Passes the host activity and the course_bar_view placeholder to
        // PublicUtils.setStatusBarView. The fragment must be attached here, since activity!!
        // throws otherwise.
        PublicUtils.setStatusBarView(activity!!, requireView().findViewById(R.id.course_bar_view))
        // Page order must match tab indices 0, 1 and 2, used by the tab clicks and checkTab.
        fragments.clear()
        // Index 0 is the health warning list, 1 the personal centre list and 2 the system message
        // list.
        fragments.add(AllTabFragment(MESSAGE, HEALTH_SOS_MESSAGE))
        fragments.add(AllTabFragment(MESSAGE, USER_MESSAGE))
        fragments.add(AllTabFragment(MESSAGE, SYSTEM_MESSAGE))
        // With this behaviour only the visible page reaches the RESUMED state, and the other pages
        // stay at STARTED.
        val adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
         override fun getItem(position: Int): Fragment {
              // Returns the instance already in the list. FragmentPagerAdapter asks for it only
              // when childFragmentManager has no fragment for that position.
              return fragments.get(position)
            }
            override fun getCount(): Int {
                return fragments.size
            }
        }
        requireView().findViewById<ViewPager>(R.id.news_viewpager).adapter = adapter
        // There are three pages, so from any page the other two lie within two positions. Once
        // created, all three are kept instead of being destroyed.
        requireView().findViewById<ViewPager>(R.id.news_viewpager).offscreenPageLimit = 2
        // Opens on the health warning page.
        requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 0
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.base_menu_layout).setOnClickListener {
            ExpertConsultingActivity.start(requireContext())
        }
        requireView().findViewById<TextView>(R.id.early_warning_tv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 0
            checkTab(0)
        }
        requireView().findViewById<TextView>(R.id.user_tv).setOnClickListener {
            // Tapping user_tv while page 0 shows sets the current item to 1, which also fires
            // onPageSelected(1). checkTab(1) then runs a second time with the same result.
            requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 1
            checkTab(1)
        }
        requireView().findViewById<TextView>(R.id.system_tv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 2
            checkTab(2)
        }
        requireView().findViewById<ViewPager>(R.id.news_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // A swipe reaches this method, so the tabs are restyled even when no tab was clicked.
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    override fun initSubscribe() {

    }

    /**
     * Gives the tab at the given position white text on selector_dialog_btn_bg, and gives the
     * other two black text with no background. A position outside 0 to 2 changes nothing. The
     * activity?.let guard skips the whole update when the fragment has no host activity, so the
     * activity!! calls inside cannot meet null.
     */
    private fun checkTab(position: Int) {
        activity?.let {
            when (position) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.early_warning_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.white
                        )
                    )
                    requireView().findViewById<TextView>(R.id.user_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black
                        )
                    )
                    requireView().findViewById<TextView>(R.id.system_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black
                        )
                    )
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .setBackgroundResource(R.drawable.selector_dialog_btn_bg)
                    requireView().findViewById<TextView>(R.id.user_tv).background = null
                    requireView().findViewById<TextView>(R.id.system_tv).background = null
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.user_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.white
                        )
                    )
                    requireView().findViewById<TextView>(R.id.early_warning_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black
                        )
                    )
                    requireView().findViewById<TextView>(R.id.system_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black
                        )
                    )
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .setBackgroundResource(R.drawable.selector_dialog_btn_bg)
                    requireView().findViewById<TextView>(R.id.early_warning_tv).background = null
                    requireView().findViewById<TextView>(R.id.system_tv).background = null
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.system_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.white
                        )
                    )
                    requireView().findViewById<TextView>(R.id.user_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black
                        )
                    )
                    requireView().findViewById<TextView>(R.id.early_warning_tv).setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black
                        )
                    )
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .setBackgroundResource(R.drawable.selector_dialog_btn_bg)
                    requireView().findViewById<TextView>(R.id.user_tv).background = null
                    requireView().findViewById<TextView>(R.id.early_warning_tv).background = null
                }
            }
          }


    }
    override fun initData() {

    }

    companion object {
        private const val TAG = "NewsFragment"
        /**
         * Sent as the first argument to all three pages. Only the category codes below differ
         * between them.
         */
        private const val MESSAGE = 11
        //健康预警
        private const val HEALTH_SOS_MESSAGE = 1
        //个人中心
        private const val USER_MESSAGE = 2
        //系统消息
        private const val SYSTEM_MESSAGE = 3
    }
}
