/*
 * Shows a swipeable guide of three full-screen images with a row of indicator dots under them.
 * initData builds one dot and one centered image page for each drawable, gives the pages to
 * PageAdapter, and highlights the first dot. The page-change listener keeps the highlighted dot in
 * step with the visible page. On the last page it swaps the dots for a skip button. Skipping or
 * pressing back posts a CommonEvent through BusUtils. The "type" extra, read in initView, decides
 * whether skipping posts event 11 before the screen closes.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.obvera.commonui.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_guide_pages.*

import java.util.ArrayList

class GuidePagesActivity : BaseActivity() {
    private val pageArray = intArrayOf(R.drawable.page1, R.drawable.page2, R.drawable.page3)
    private val views = ArrayList<View>()
    private val dots = ArrayList<View>()
    /**
     * Defaults to 1 when the launching intent has no "type" extra, and is only read by skip().
     */
    private var type=1

    override fun setLayoutViewId(): Int = R.layout.activity_guide_pages

    override fun initView() {
        PublicUtils.setStatusBarView(this, page_status_bar)
        type=intent.getIntExtra("type",1)
    }

    override fun initData() {
        // Every dot shares these params: a 20x20 pixel square with 20 pixels of margin on each
        // side.
        val layoutParams = LinearLayout.LayoutParams(20, 20)
        layoutParams.setMargins(20, 0, 20, 0)
        for (i in pageArray.indices) {
            val view = ImageView(this)
            dots.add(view)
            // dots and views both grow once per drawable, so dots[i] always belongs to page i.
            page_dot.addView(dots[i], layoutParams)
            val layout= LinearLayout(this)
            layout.gravity= Gravity.CENTER
            val imageView = ImageView(this)
            // -1 is MATCH_PARENT, so with FIT_XY each image is stretched to fill the whole page.
            imageView.layoutParams = LinearLayout.LayoutParams(-1, -1)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(applicationContext).load(pageArray[i]).into(imageView)
            layout.addView(imageView)
            views.add(layout)
        }
        val adapter = PageAdapter(views)
        page_view.adapter = adapter
        // The listener is not called for the page shown at start, so page 0's dot is marked here.
        setDotBackground(0)
    }


    override fun initListener() {
        page_view.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setDotBackground(position)
                // With three drawables the last index is 2: on page 2 the dots hide and the skip
                // button shows, and going back to page 1 reverses this.
                if (position == pageArray.size - 1) {
                    page_dot.visibility = View.INVISIBLE
                    page_skip.visibility = View.VISIBLE
                } else {
                    page_dot.visibility = View.VISIBLE
                    page_skip.visibility = View.INVISIBLE
                }
            }
        })
        skip_btn.setOnClickListener {
            skip()
        }
        page_skip.setOnClickListener {
            skip()
        }
    }

    private fun skip(){
        // Only type 1 announces event 11; any other type just closes the guide.
        if (type==1){
            BusUtils.post(CommonEvent(11, null))
        }
        finish()
    }

    /**
     * Exactly one dot gets the solid background and the rest get the hollow one; a position
     * outside the dot range leaves every dot hollow.
     */
    private fun setDotBackground(position: Int) {
        for (i in dots.indices) {
            if (i == position) {
                dots[i].background = ContextCompat.getDrawable(this, com.obvera.commonui.R.drawable.solid_bg)
            } else {
                dots[i].background = ContextCompat.getDrawable(this, com.obvera.commonui.R.drawable.hollow_bg)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Event 1 is posted after the default back handling has already begun finishing this
        // activity.
        BusUtils.post(CommonEvent(1, null))
    }

    companion object {
        private const val TAG = "PageActivity"

        fun start(context: Context,type: Int) {
            val intent=Intent(context, GuidePagesActivity::class.java).apply {
                putExtra("type",type)
            }
            context.startActivity(intent)
        }
    }
}
