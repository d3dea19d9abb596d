/*
 * Hosts the consultation order lists as swipeable pages under a row of tabs. init reads the launch
 * type and builds one ConsultTabFragment per order status: statuses 2 and 3 for type 1, and status
 * 0 for type 2. initView then wires the tab RecyclerView and the ViewPager to that fragment list,
 * and initData fills TabAdapter with one TabBean per tab title. A tab click moves the pager, and
 * each page change recolours the tabs through checkTab, so the pager holds the selected index.
 */
package com.obvera.expert.home.consult

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.expert.R
import com.obvera.expert.network.bean.TabBean
import kotlinx.android.synthetic.main.activity_consult_tab.*

class ConsultTabActivity : BaseActivity() {
    // Launch type read from the intent extra; it picks the title, the statuses, the tab layout and
    // whether the tab row is shown.
    var type = 0

    private var adapter: TabAdapter? = null
    private lateinit var tabArrays: Array<String>
    var title = ""

    companion object {
        private const val TAG = "ConsultTabActivity"

        /**
             * @param type 1是咨询下单的列表 2是已完成订单列表
                9没用到
         */
        fun start(context: Context,type : Int) {
            // The type travels as an intent extra, and init falls back to 1 when it is absent.
            val intent = Intent(context, ConsultTabActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }

    private val fragments = ArrayList<Fragment>()

    override fun setLayoutViewId(): Int { return R.layout.activity_consult_tab }

    override fun initSubscribe() {

    }

    // Must run before initView and initData, which read the title, fragments and tabArrays set
    // here; a status left at -1 adds no page.
    override fun init() {
        if (intent != null) {
            type = intent.getIntExtra("type",1)
            var firstStatus = -1
            var secondStatus = -1
            when (type) {
                //咨询下单--默认选中进行中的
                1 -> {
                    title = getString(R.string.wait_consult)
                    tabArrays = arrayOf(
                        getString(R.string.doing), getString(R.string.completed)
                    )

                    firstStatus = 2
                    secondStatus = 3
                }

                //我的订单
                2 -> {
                    title = getString(R.string.history_order)
                    tabArrays = arrayOf(
                        ""
                    )

                    firstStatus = 0
                }
            }

            if (firstStatus > -1)
                fragments.add(ConsultTabFragment(type,firstStatus))

            if (secondStatus > -1)
                fragments.add(ConsultTabFragment(type,secondStatus))
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = title

        // Type 9 scrolls the tabs horizontally; other types use a grid whose span count equals the
        // page count, so the tabs share the width evenly, e.g. two pages give two equal columns.
        if (type == 9) {
            rv_tab.layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
            )
        } else
            rv_tab.layoutManager = androidx.recyclerview.widget.GridLayoutManager(
                this, fragments.size, GridLayoutManager.VERTICAL, false
            )

        adapter = TabAdapter()
        rv_tab.adapter = adapter

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page, so the reload in
        // ConsultTabFragment.onResume runs for that page alone.
        viewpager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // Keeps every other page alive: with two pages the limit is 1, so switching tabs does not
        // destroy the hidden list.
        viewpager.offscreenPageLimit = fragments.size - 1
        viewpager.currentItem = 0

        if (type == 2) //不需要上面的tab
            rv_tab.visibility = View.GONE
    }

    override fun initData() {
        val list = ArrayList<TabBean>()
        for (i in tabArrays.indices) {
            val bean = TabBean()
            bean.title = tabArrays[i]

            // A select value of 0 marks the highlighted tab; the first tab starts highlighted to
            // match currentItem 0.
            if (i == 0)
                bean.select = 0
            else
                bean.select = 1

            list.add(bean)
        }
        adapter?.setList(list)
    }

    override fun initListener() {
        // Setting currentItem fires onPageSelected, which does the highlight update, so the click
        // handler only has to move the pager.
        adapter?.setOnItemClickListener { _, _, position ->
            rv_tab.scrollToPosition(position)
            viewpager.currentItem = position
        }

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int){}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int){}

            override fun onPageSelected(position: Int) { checkTab(position) }
        })
    }

    // Rewrites each tab's select flag so that only the given position holds 0, then rebinds all
    // rows so TabAdapter recolours them.
    private fun checkTab(position : Int) {
        for (index in 0 until adapter?.data!!.size)
            if (index != position)
                adapter?.data!![index].select = 1
            else
                adapter?.data!![index].select = 0

        rv_tab.scrollToPosition(position)
        adapter?.notifyDataSetChanged()
    }
}
