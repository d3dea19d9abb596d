/*
 * Shows a device screen with two pages of DeviceFragment in a ViewPager under a tab strip built
 * from a RecyclerView grid. start() packs the student, work, type and motion name into the intent,
 * init() reads them back, and initView() passes them to both fragments before wiring the pager.
 * initData() fills the tab beans, and initListener() links the two controls: a tab click moves the
 * pager, and each page selection re-highlights the tabs through checkTab. Apart from paging, the
 * screen observes MineViewModel's bind-card result, and onActivityResult feeds that request when a
 * result comes back under request code 666.
 */
package com.obvera.parent.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.common.AllTabAdapter
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.AllTabBean
import kotlinx.android.synthetic.main.activity_all_tab.*

/**
 * 设备
 */
class DeviceActivity : BaseActivity() {

    companion object {
        private const val TAG = "DeviceActivity"
        /**
         * The extra keys written here must match the keys that init() reads.
         */
        fun start(context: Context, workId: Int, studentId: Int, motionName: String, type: Int) {
            val intent = Intent(context, DeviceActivity::class.java)
            intent.putExtra("studentId", studentId)
            intent.putExtra("workId",workId)
            intent.putExtra("type",type)
            intent.putExtra("motionName",motionName)
            context.startActivity(intent)
        }
    }

    // Created in initView. Later calls reach it through ?. so they skip their work while it is
    // null.
    private var adapter: AllTabAdapter? = null
    // Titles sit in page order: index 0 is the smart-device tab for page 0, and index 1 is the
    // identity-device tab for page 1.
    private lateinit var tabArrays: Array<String>

    // These -1 defaults hold only until init(). An extra missing from the intent is read as 0
    // instead.
    var studentId = -1
    var workId = -1
    var type = -1
    var motionName = ""

    // Pager position i returns fragments[i], so this list and tabArrays must keep the same order
    // and length.
    private val fragments = ArrayList<Fragment>()

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(
            MineViewModel::class.java
        )
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_all_tab
    }

    override fun init() {
        intent?.let {
            studentId = it.getIntExtra("studentId", 0)
            workId = it.getIntExtra("workId",0)
            type = it.getIntExtra("type",0)
            motionName = it.getStringExtra("motionName")!!
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.device)
        tabArrays = arrayOf(
            getString(R.string.smart_device),
            getString(R.string.identity_device)
        )
        // Only the first argument differs: 1 for the page at position 0 and 2 for the page at
        // position 1.
        fragments.add(DeviceFragment(1,studentId,workId,motionName,type))
        fragments.add(DeviceFragment(2,studentId,workId,motionName,type))

        // The span count equals the fragment count, so both tabs share one row and each takes half
        // its width.
        rv_tab.layoutManager =
            GridLayoutManager(this, fragments.size, LinearLayoutManager.VERTICAL, false)
        adapter = AllTabAdapter()
        rv_tab.adapter = adapter

        viewpager.adapter =
            object : FragmentPagerAdapter(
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
        // With two fragments the limit is 1, so the page that is not shown stays kept instead of
        // being torn down.
        viewpager.offscreenPageLimit = fragments.size -1
        viewpager.currentItem = 0

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // select is inverted: 0 marks the selected tab and 1 marks the rest. Tab 0 starts
        // selected to match currentItem = 0. tabArrays is lateinit, so initView must run before
        // this.
        val mDataList = ArrayList<AllTabBean>()
        for (i in tabArrays.indices) {
            val bean = AllTabBean()
            bean.title = tabArrays[i]
            if(i == 0){
                bean.select = 0
            } else {
                bean.select = 1
            }
            mDataList.add(bean)
        }
        adapter?.setList(mDataList)
    }

    override fun initListener() {
        // Only the pager is moved here. The move fires onPageSelected, which calls checkTab, so
        // the tab highlight is updated in one place.
        adapter?.setOnItemClickListener { _, _, position ->
            viewpager.currentItem = position
        }

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun checkTab(position: Int) {
        // This uses the same inverted flag as initData. For position 1 with two tabs,
        // data[0].select becomes 1 and data[1].select becomes 0, and then the whole list is
        // redrawn.
        for (i in 0 until adapter?.data?.size!!) {
            if (i == position) {
                adapter?.data!![i].select = 0
            } else {
                adapter?.data!![i].select = 1
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun initSubscribe() {
        // Error and success are checked separately, not as if/else, so a result carrying both
        // shows both toasts.
        mineViewModel.updateBindCardResult.observe(this) {
            val result = it ?: return@observe
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                try {
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 666 with RESULT_OK is handled. The returned resultString goes to
        // updateBindCard with studentId and 1, and its outcome comes back through
        // updateBindCardResult, observed in initSubscribe.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            data?.let {
                val resultString = it.getSerializableExtra("resultString") as String
                mineViewModel.updateBindCard(resultString, studentId,1)
            }
        }
    }

}
