/*
 * Hosts a swipeable message screen whose pages and tab bar depend on the role number stored in the
 * fragment arguments. initView builds the page list and hands it to a ViewPager adapter.
 * initListener wires the three tab labels and the pager so that a tap or a swipe both end in
 * checkTab, which restyles the labels. The fragments list is the state shared between initView and
 * the adapter, so the adapter shows whatever initView last put in it.
 */
package com.obvera.commonui.fragment.news

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.obvera.commonui.R
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils

class NewsFragment() : BaseFragment() {
    /**
     * Stores the role in the arguments bundle rather than a field, because the system recreates
     * fragments through the no-argument constructor and restores only the bundle.
     */
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }
    /**
     * Read from the bundle on each access; requireArguments throws if the fragment was built with
     * the no-argument constructor and never given arguments.
     */
    val type: Int get() = requireArguments().getInt("type")
    /**
     * Page list backing the adapter below; its order decides which page index each tab label
     * selects.
     */
    private val fragments = ArrayList<Fragment>()
    override fun setLayoutViewId(): Int {
        return R.layout.fragment_news
    }

    override fun initData() {
    }

    override fun initView() {
        // All three known roles hide the menu button as INVISIBLE, which keeps its space in the
        // layout; any other value leaves the button's visibility unchanged.
        when (type) {
            TEACHER -> {
                requireView().findViewById<LinearLayout>(R.id.base_menu_layout).visibility = View.INVISIBLE
            }
            PARENT -> {
                requireView().findViewById<LinearLayout>(R.id.base_menu_layout).visibility = View.INVISIBLE
            }
            EXPERT -> {
                requireView().findViewById<LinearLayout>(R.id.base_menu_layout).visibility = View.INVISIBLE
            }
        }
        PublicUtils.setStatusBarView(requireActivity(), requireView().findViewById(R.id.course_bar_view))

        // Cleared first so that running initView again does not append duplicate pages.
        fragments.clear()
        val fragment = ChatListFragment()
        // Non-teachers get three pages with the tab bar shown: SOS messages at index 0, the chat
        // list at 1 and system messages at 2. Teachers get only the system page at index 0, and
        // the tab bar is removed with GONE.
        if (type != TEACHER) {
            requireView().findViewById<LinearLayout>(R.id.tab_title_ll).visibility = View.VISIBLE
            fragments.add(MessageFragment(HEALTH_SOS_MESSAGE))
            fragments.add(fragment)
        } else {
            requireView().findViewById<LinearLayout>(R.id.tab_title_ll).visibility = View.GONE
        }
        fragments.add(MessageFragment(SYSTEM_MESSAGE))

        // With this behavior only the page on screen is moved to the resumed state, and the other
        // pages stay started.
        val adapter = object :
            FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        requireView().findViewById<ViewPager>(R.id.news_viewpager).adapter = adapter

        // A limit of 2 keeps two pages on each side alive, so with at most three pages none is
        // destroyed while swiping.
        requireView().findViewById<ViewPager>(R.id.news_viewpager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 0
    }

    override fun initListener() {
        // Posts a bus event with code 16 and no payload; whatever subscribes to it decides what
        // happens.
        requireView().findViewById<LinearLayout>(R.id.base_menu_layout).setOnClickListener {
            BusUtils.post(CommonEvent(16, null))
        }
        // Each label sets the pager page and restyles at once. When the page really changes,
        // onPageSelected calls checkTab again with the same index, which gives the same result.
        requireView().findViewById<TextView>(R.id.early_warning_tv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 0
            checkTab(0)
        }

        requireView().findViewById<TextView>(R.id.user_tv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 1
            checkTab(1)
        }

        requireView().findViewById<TextView>(R.id.system_tv).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 2
            checkTab(2)
        }

        requireView().findViewById<ViewPager>(R.id.news_viewpager).addOnPageChangeListener(object  : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps the label styling in step with swipes as well as taps.
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }
        })
    }

    /**
     * Highlights the label at position with white text and the selector background, and gives the
     * other two black text and no background. For example, 1 makes user_tv white and clears
     * early_warning_tv and system_tv. Positions outside 0 to 2 change nothing.
     */
    private fun checkTab(position: Int) {
        // This check guards the activity!! calls below, so a call while the fragment has no
        // activity changes nothing.
        if (activity != null) {
            when (position) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .setBackgroundResource(R.drawable.selector_dialog_btn_bg)
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .background = null
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .background = null
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .background = null
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .setBackgroundResource(R.drawable.selector_dialog_btn_bg)
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .background = null
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                    requireView().findViewById<TextView>(R.id.early_warning_tv)
                        .background = null
                    requireView().findViewById<TextView>(R.id.user_tv)
                        .background = null
                    requireView().findViewById<TextView>(R.id.system_tv)
                        .setBackgroundResource(R.drawable.selector_dialog_btn_bg)
                }
            }
        }
    }

    override fun initSubscribe() {
    }

    companion object {
        private const val TAG = "NewsFragment"
        /**
         * 老师
         */
        private const val TEACHER = 1

        /**
         * 家长
         */
        private const val PARENT = 2

        /**
         * 专家
         */
        private const val EXPERT = 3

        /**
         * Message kinds passed to the MessageFragment constructor; the SOS kind and the system
         * kind each get their own page.
         */
        private const val HEALTH_SOS_MESSAGE = 1
        private const val USER_MESSAGE = 2
        private const val SYSTEM_MESSAGE = 3
    }
}
