/*
 * Shows a titled screen whose ViewPager pages are AllTabFragment instances picked by an integer
 * type, with a RecyclerView strip of tab labels above it kept in step with the pager. start packs
 * the type, a tab-list bundle and the health-class strings into the Intent. init reads them back
 * and fills title, tabArrays and fragments in matching order. initView then sizes the strip and
 * builds the pager adapter from fragments, and initData turns tabArrays into AllTabBean rows. Tab
 * taps move the pager, page changes call checkTab to move the highlight, and posted CommonEvent
 * plan events open follow-up screens.
 */
package com.obvera.parent.home.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.home.myactive.ActiveRecordActivity
import com.obvera.parent.home.myplan.AddExerciseActivity
import com.obvera.parent.home.myplan.NewPlanActivity
import com.obvera.parent.network.bean.AllTabBean
import kotlinx.android.synthetic.main.activity_all_tab.*
import org.greenrobot.eventbus.Subscribe

class AllTabActivity : BaseActivity() {
    companion object {
        private const val TAG = "AllTabActivity"

        /**
         *
         * @param type 1我的活动 2我的作业 3我的任务 4我的计划 8心理测试 9健康课堂 10推荐活动
         */
        fun start(
            context: Context,
            type: Int,
            tabListBundle: Bundle = Bundle(),
            healthClassType: String = "", // 分类类型
            healthClassTypeName: String = ""
        ) {
            // These keys must match the getXxxExtra keys read in init; the tab-list bundle and the
            // health-class strings are read back only when type is 9.
            val intent = Intent(context, AllTabActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("tabListBundle", tabListBundle)
            intent.putExtra("healthClassType", healthClassType)
            intent.putExtra("healthClassTypeName", healthClassTypeName)
            context.startActivity(intent)
        }
    }
    /**
     * Read in init with a default of 1 when the extra is missing, then used by every later step to
     * pick title, tabs, menu icon and layout.
     */
    var type = 0
    var title = ""
    var healthClassType = "" // 分类类型
    var healthClassTypeName = "" // 分类类型名称
    /**
     * Tab labels in pager order, so label i names page i; it is assigned in init and read by
     * initData.
     */
    private lateinit var tabArrays: Array<String>
    /**
     * Assigned only in the type 9 bundle branch, as ids parallel to tabArrays.
     */
    private lateinit var tabIdArrays: Array<String>
    private var adapter: AllTabAdapter?=null
    /**
     * Pager pages in order; getItem and getCount read this list directly, so its order must match
     * tabArrays.
     */
    private val fragments = java.util.ArrayList<Fragment>()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_all_tab
    }
    override fun init() {
        if (intent != null) {
            type = intent.getIntExtra("type", 1)
            // Each tabN holds the second AllTabFragment argument for one page, and -1 means no
            // page; for type 8 the pages get 4, 2 and 3, so the first label maps to 4, not 1.
            var tab1 = -1
            var tab2 = -1
            var tab3 = -1
            when (type) {
                1 -> {
                    title = getString(R.string.my_activities)
                    tabArrays = arrayOf(getString(R.string.doing), getString(R.string.ended))
                    tab1 = 2
                    tab2 = 3
                }
                2 -> {
                    title = getString(R.string.my_homework)
                    tabArrays = arrayOf(getString(R.string.undone), getString(R.string.completed))
                    tab1 = 1
                    tab2 = 2
                }
                3 -> {
                    title = getString(R.string.my_task)
                    tabArrays = arrayOf(getString(R.string.doing), getString(R.string.completed))
                    tab1 = 2
                    tab2 = 3
                }
                4 -> {
                    title = getString(R.string.my_plan)
                    tabArrays = arrayOf(getString(R.string.create), getString(R.string.doing), getString(R.string.completed))
                    tab1 = 0
                    tab2 = 1
                    tab3 = 2
                }
                8 -> {
                    title = getString(R.string.psychological_test)
                    tabArrays = arrayOf(getString(R.string.all), getString(R.string.doing), getString(R.string.completed))
                    tab1 = 4
                    tab2 = 2
                    tab3 = 3
                }
                9 -> {
                    title = getString(R.string.health_class)
                    // A nonblank healthClassType gives one page whose label and id are that
                    // string, and initView hides the strip. Otherwise the bundle's tabList and
                    // tabIdList are read as parallel lists, giving page i the position i+1 and the
                    // id tabIdArrays[i].
                    val bdl = intent.getBundleExtra("tabListBundle")
                    healthClassType = intent.getStringExtra("healthClassType")
                    healthClassTypeName = intent.getStringExtra("healthClassTypeName")
                    if(healthClassTypeName.isNotBlank()){
                        title = healthClassTypeName
                    }
                    if(healthClassType.isNotBlank()){
                        tabArrays = arrayOf(healthClassType)
                        fragments.add(AllTabFragment(type, 1, healthClassType))
                    } else {
                        tabArrays = (bdl.getSerializable("tabList") as ArrayList<String>).toTypedArray()
                        tabIdArrays = (bdl.getSerializable("tabIdList") as ArrayList<String>).toTypedArray()
                        for (i in tabArrays.indices){
                            fragments.add(AllTabFragment(type, i+1, tabIdArrays[i]))
                        }
                    }
                }
                10 -> {
                    title = getString(R.string.recommend_activity)
                    tabArrays = arrayOf(title)
                    // Passes healthClassType, which init assigns only in the type 9 branch.
                    fragments.add(AllTabFragment(type, 1, healthClassType))
                }
            }
            // These run after the when, so pages from tab1 to tab3 come after any added inside it;
            // branches 9 and 10 leave all three at -1 and add nothing here.
            if(tab1 > -1){
                fragments.add(AllTabFragment(type, tab1))
            }
            if(tab2 > -1){
                fragments.add(AllTabFragment(type, tab2))
            }
            if(tab3 > -1){
                fragments.add(AllTabFragment(type, tab3))
            }
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        when(type){
            1 -> {
                baseMenuView.visibility = View.VISIBLE
                menuImg.setImageResource(R.drawable.star_yellow)
            }
            4 -> {
                baseMenuView.visibility = View.VISIBLE
                menuImg.setImageResource(com.obvera.commonui.R.drawable.add_green_img)
            }
            9 -> {
                LinearSnapHelper().attachToRecyclerView(rv_tab)
                if(healthClassType.isNotBlank()){
                    rv_tab.visibility = View.GONE
                }else {
                    rv_tab.visibility = View.VISIBLE
                }
            }
            10 -> {
                rv_tab.visibility = View.GONE
            }
        }
        titleTv.text=title
        // Type 9 tab lists can be any length, so they scroll horizontally with snapping; other
        // types put every tab in one grid row whose span count is the page count, e.g. 3 spans for
        // type 4.
        if (this.type == 9) {
            rv_tab?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        } else {
            rv_tab?.layoutManager = GridLayoutManager(this, fragments.size, RecyclerView.VERTICAL, false)
        }
        adapter= AllTabAdapter()
        rv_tab.adapter=adapter
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the
        // other kept pages stay at started.
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // 返回当前索引的fragment对象
            override fun getItem(position: Int): Fragment = fragments[position]

            // 返回ViewPager的item数量
            override fun getCount(): Int = fragments.size
        }
        // Keeps every page alive once created, e.g. 3 pages give a limit of 2; one page gives 0,
        // which ViewPager raises to its minimum of 1.
        viewpager.offscreenPageLimit = fragments.size-1
        viewpager.currentItem = 0
    }

    override fun initData() {
        // One row per label, with the first marked selected (select 0, others 1) to match
        // currentItem 0 set in initView; adapterType 2 tells AllTabAdapter to shape rows for the
        // horizontal strip.
        val list=ArrayList<AllTabBean>()
        for (index in tabArrays.indices){
            val bean=AllTabBean().apply {
                title=tabArrays[index]
                select = if(index==0){
                    0
                }else{
                    1
                }
                if(type == 9) {
                    adapterType = 2
                }
            }
            list.add(bean)
        }
        adapter?.setList(list)
    }
    override fun initListener() {
        // initView makes the menu view visible only for types 1 and 4, and only those types have a
        // branch here.
        baseMenuView.setOnClickListener {
            when(type) {
                1 -> {
                    ActiveRecordActivity.start(this)
                }
                4 -> {
                    NewPlanActivity.start(this)
                }
            }
        }
        // Setting currentItem to a different page fires onPageSelected, which calls checkTab to
        // move the highlight.
        adapter?.setOnItemClickListener { _, _, position ->
            rv_tab.scrollToPosition(position)
            viewpager.currentItem = position
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

        })
    }

    /**
     * Marks only the row at position as selected and all others unselected, e.g. position 2 of 3
     * gives selects 1, 1, 0, then scrolls the strip to it and redraws every row.
     */
    private fun checkTab(position: Int) {
        for (index in 0 until adapter!!.data.size) {
            adapter!!.data[index].select = if (index == position) {
                0
            } else {
                1
            }
        }
        rv_tab.scrollToPosition(position)
        adapter?.notifyDataSetChanged()
    }

    override fun initSubscribe() {

    }

    @Subscribe
    fun refreshData(event: CommonEvent) {
        when (event.type) {
            CommonEvent.MY_PLAN_ADD_DATA -> {
                if (event.`object` != null) {
                    CommonEnterActivity.start(
                        this,
                        (event.`object`.toString()).toInt(),
                        4,
                        "",
                        2
                    )
                }
            }
            CommonEvent.MY_PLAN_EDIT_DATA -> {
                if (event.`object` != null) {
                    AddExerciseActivity.start(
                        this,
                        (event.`object`.toString()).toInt()
                    )
                }
            }
        }
    }
}
