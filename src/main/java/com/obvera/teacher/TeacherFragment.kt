/*
 * Puts three tabs, home, news and mine, inside teacher_container and shows one at a time. initView
 * fetches the three child fragments, reusing any the child fragment manager already holds under
 * the tags "0" to "2" and otherwise creating them. It then collects the tab icons and labels and
 * opens the home tab. Each tab click calls switchTab, which updates the status bar and the tab
 * highlight, then hides every other added fragment and adds or shows the chosen one in a single
 * transaction.
 */
package com.obvera.teacher

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.obvera.commonui.fragment.news.NewsFragment
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.home.HomeFragment
import com.obvera.teacher.mine.MineFragment

/**
 * @Description: 老师
 */
class TeacherFragment : BaseFragment() {

    companion object {
        /**
         * Each tab value is also its position in fragments, tabImgArray, tabTvArray, tabArray and
         * tabArrayPress, and matches the fragment tags "0" to "2".
         */
        private const val TAB_HOME = 0
        private const val TAB_NEWS = 1
        private const val TAB_MINE = 2
        /**
         * Passed to NewsFragment as its constructor argument. It is a separate value from
         * TAB_NEWS, even though both equal 1.
         */
        private const val TEACHER = 1
    }

    private val fragments: ArrayList<Fragment> = ArrayList()

    private val tabArrayPress = intArrayOf(
        R.drawable.home_press_img,
        R.drawable.news_press_img,
        R.drawable.mine_press_img
    )

    private val tabArray = intArrayOf(
        R.drawable.home_img,
        R.drawable.news_img,
        R.drawable.mine_img
    )

    private val tabImgArray: ArrayList<ImageView> = ArrayList()

    private val tabTvArray: ArrayList<TextView> = ArrayList()

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_teacher
    }

    override fun initView() {
        // Fragments are added in tab order, so each list index matches its tab value. Reusing
        // fragments the child manager has restored under these tags keeps teacher_container from
        // gaining a second copy of a page.
        fragments.add(getSaveFragment("0"))
        fragments.add(getSaveFragment("1"))
        fragments.add(getSaveFragment("2"))

        tabImgArray.add(requireView().findViewById(R.id.home_img))
        tabImgArray.add(requireView().findViewById(R.id.news_img))
        tabImgArray.add(requireView().findViewById(R.id.mine_img))

        tabTvArray.add(requireView().findViewById(R.id.home_tv))
        tabTvArray.add(requireView().findViewById(R.id.news_tv))
        tabTvArray.add(requireView().findViewById(R.id.mine_tv))

        // Selecting home here means the first frame already has a visible page and a highlighted
        // tab.
        switchTab(TAB_HOME)
    }

    override fun initData() {
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.home_layout).setOnClickListener {
            switchTab(TAB_HOME)
        }

        requireView().findViewById<LinearLayout>(R.id.news_layout).setOnClickListener {
            switchTab(TAB_NEWS)
        }

        requireView().findViewById<LinearLayout>(R.id.mine_layout).setOnClickListener {
            switchTab(TAB_MINE)
        }
    }

    override fun initSubscribe() {
    }

    private fun getSaveFragment(tag: String): Fragment {
        var fragment = childFragmentManager.findFragmentByTag(tag)
        // Only tags "0", "1" and "2" create a fragment; any other tag that finds nothing leaves
        // null, and the !! below throws.
        if (fragment == null) {
            when (tag) {
                "0" -> fragment = HomeFragment()
                "1" -> fragment = NewsFragment(TEACHER)
                "2" -> fragment = MineFragment()
            }
        }
        return fragment!!
    }

    private fun switchTab(tab: Int) {
        // Passes true for home and news and false for mine, so the status bar style changes only
        // when the mine tab is shown.
        PublicUtils.setAndroidNativeLightStatusBar(requireActivity(), tab != TAB_MINE)
        switchImg(tab)
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // Every other fragment that is already added is hidden, so the chosen page is the only one
        // visible.
        fragments.filter { it.isAdded && it !== fragments[tab] }.forEach { transaction.hide(it) }
        if (!fragments[tab].isAdded) {
            // The tag is the tab index, which is the tag getSaveFragment looks up, so a restored
            // fragment is tied back to its tab.
            transaction.add(R.id.teacher_container, fragments[tab], tab.toString())
        } else {
            transaction.show(fragments[tab])
        }
        // Unlike commit(), this does not throw once the state has been saved; in that case the
        // change is lost if the state is later restored.
        transaction.commitAllowingStateLoss()
    }

    private fun switchImg(tab: Int) {
        for (i in tabArray.indices) {
            // For tab 1, index 1 gets news_press_img and black text, while indexes 0 and 2 get
            // home_img and mine_img with description_color text.
            if (tab == i) {
                tabImgArray[i].setImageResource(tabArrayPress[i])
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            } else {
                tabImgArray[i].setImageResource(tabArray[i])
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), R.color.description_color))
            }
        }
    }
}
