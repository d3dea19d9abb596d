/*
 * Hosts the expert bottom-tab screen: three child fragments (home, news, mine) share
 * teacher_container, and tapping a tab layout calls switchTab, which hides the others and adds or
 * shows the chosen one. initView must run before any switchTab call, since switchTab and switchImg
 * index the fragment, icon and label lists it fills in tab order 0 to 2. Fragments are added under
 * tags equal to their tab index, so getSaveFragment can find ones the child manager has restored.
 * switchImg keeps icons and label colors in step with the selected tab.
 */
package com.obvera.expert

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.obvera.commonui.fragment.news.NewsFragment
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.expert.home.HomeFragment
import com.obvera.expert.mine.MineFragment

/**
 * @Description: 专家
 */
class ExpertFragment: BaseFragment() {

    /**
     * The TAB_ values are indexes into fragments, tabImgArray, tabTvArray and both drawable
     * arrays; EXPERT is only passed to NewsFragment.
     */
    companion object {
        private const val TAG = "ExpertFragment"
        private const val TAB_HOME = 0
        private const val TAB_NEWS = 1
        private const val TAB_MINE = 2
        private const val EXPERT = 3
    }

    private val fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Selected-state icons, indexed the same way as tabArray.
     */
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
        return R.layout.fragment_expert
    }

    override fun initView() {
        // These tags must match tab.toString() used when switchTab adds a fragment, or an already
        // restored fragment would not be found here.
        fragments.add(getSaveFragment("0"))
        fragments.add(getSaveFragment("1"))
        fragments.add(getSaveFragment("2"))

        tabImgArray.add(requireView().findViewById(R.id.home_img))
        tabImgArray.add(requireView().findViewById(R.id.news_img))
        tabImgArray.add(requireView().findViewById(R.id.mine_img))

        tabTvArray.add(requireView().findViewById(R.id.home_tv))
        tabTvArray.add(requireView().findViewById(R.id.news_tv))
        tabTvArray.add(requireView().findViewById(R.id.mine_tv))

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
        // Reuses a fragment already registered under this tag in the child manager; otherwise
        // a new instance is created.
        var fragment = childFragmentManager.findFragmentByTag(tag)
        // A tag other than "0", "1" or "2" leaves fragment null, and the !! below throws.
        if (fragment == null) {
            when (tag) {
                "0" -> {
                    fragment = HomeFragment()
                }
                "1" -> {
                    fragment = NewsFragment(EXPERT)
                }
                "2" -> {
                    fragment = MineFragment()
                }
            }
        }
        return fragment!!
    }

    private fun switchTab(tab: Int) {
        LogUtils.i(TAG,"--------------------   $tab")
        // The flag is true for every tab except Mine.
        PublicUtils.setAndroidNativeLightStatusBar(
            activity!!,tab != TAB_MINE
        )
        switchImg(tab)
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // Example: switchTab(TAB_NEWS) hides home and mine if they are added, then adds news under
        // tag "1" on first use or just shows it afterwards.
        fragments.filter { it.isAdded && it !== fragments[tab] }.forEach { transaction.hide(it) }
        if (!fragments[tab].isAdded) {
            transaction.add(R.id.teacher_container, fragments[tab], tab.toString())
        } else {
            transaction.show(fragments[tab])
        }
        // commitAllowingStateLoss lets the commit go through even after the host has saved its
        // state, so this change may be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun switchImg(tab: Int) {
        var i = 0
        // Walks indexes 0 to 2; only index tab gets the pressed icon and black text, the rest get
        // the normal icon and description_color.
        for (tabI in tabArray) {
            if (tab == i) {
                tabImgArray[i].setImageResource(tabArrayPress[i])
                tabTvArray[i].setTextColor(ContextCompat.getColor(context!!,R.color.black))
            } else {
                tabImgArray[i].setImageResource(tabArray[i])
                tabTvArray[i].setTextColor(ContextCompat.getColor(context!!,R.color.description_color))
            }
            i++
        }
    }

}
