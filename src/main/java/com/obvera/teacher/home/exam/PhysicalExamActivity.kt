/*
 * Hosts three PhysicalExamFragment pages, built with 1, 2 and 3, in a ViewPager under three
 * tappable headers that each have an underline view. Tapping a header sets the pager's current
 * item, and the pager's page-change callback then calls checkTab to move the underline. Header,
 * underline and page index therefore share the same 0–2 order. The menu icon opens
 * AddExamActivity, and showDefaultClassDialog shows a prompt, built on first use, that leads to
 * MyClassActivity.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.mine.MyClassActivity
import kotlinx.android.synthetic.main.activity_physical_exam.*

class PhysicalExamActivity : BaseActivity() {

    private val fragments = ArrayList<Fragment>()
    // Underline views in header order; index i must match fragments[i] for checkTab to mark the
    // right tab.
    private val tabLineArray = ArrayList<View>()

    // Created on the first showDefaultClassDialog call and reused after that.
    var promptDialog: PromptDialog? = null

    companion object {
        private const val TAG = "PhysicalExamActivity"

        fun start(context: Context) {
            val starter = Intent(context, PhysicalExamActivity::class.java)

            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_physical_exam
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.physical_class)
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.add_green_img)

        tabLineArray.add(newly_created_line)
        tabLineArray.add(exam_line)
        tabLineArray.add(completed_line)

        fragments.add(PhysicalExamFragment(1))
        fragments.add(PhysicalExamFragment(2))
        fragments.add(PhysicalExamFragment(3))

        // Only the visible fragment is resumed; the other pages stay created but not resumed.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        all_exams_viewpager.adapter = adapter
        // A limit of 2 with three pages keeps all of them attached, so swiping between tabs does
        // not recreate a fragment.
        all_exams_viewpager.offscreenPageLimit = 2
        all_exams_viewpager.currentItem = 0
        // Called directly because the page-change listener is attached in initListener, not here,
        // and setting the current item to 0 on a pager already at 0 fires no selection callback.
        checkTab(0)
    }

    override fun initData() {

    }

    override fun initListener() {
        baseMenuView.setOnClickListener {
            AddExamActivity.start(this)
        }
        newly_created_layout.setOnClickListener {
            // Header taps only change the page; the underline follows through onPageSelected.
            all_exams_viewpager.currentItem = 0
        }
        exam_layout.setOnClickListener {
            all_exams_viewpager.currentItem = 1
        }
        completed_layout.setOnClickListener {
            all_exams_viewpager.currentItem = 2
        }

        all_exams_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }
        })
    }

    override fun initSubscribe() {
    }

    private fun checkTab(position: Int) {
        for (index in 0 until tabLineArray.size) {
            if (index == position) {
                tabLineArray[index].visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps each underline's space, so the header row does
                // not shift when the selection moves.
                tabLineArray[index].visibility = View.INVISIBLE
            }
        }
    }

    fun showDefaultClassDialog() {
        if (promptDialog == null) {
            promptDialog = PromptDialog(this)
            promptDialog!!.isShowCancel(true)
            promptDialog?.setContent("检测到您没有关联班级，请先关联班级！")
            promptDialog?.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    MyClassActivity.start(this@PhysicalExamActivity)
                    promptDialog?.dismiss()
                }

                override fun onCancel() {
                    promptDialog?.dismiss()
                }
            })
        }
        // Showing the dialog only when it is not already visible keeps repeated calls from
        // stacking it.
        if (!promptDialog!!.isShowing) promptDialog?.show()
    }
}
