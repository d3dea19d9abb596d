// Stand-in for PhotoViewer (not served): the plain screen that shows the images, paged.
package com.wanglu.photoviewerlibrary

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** One image per page, loaded by PhotoViewer's ShowImageViewInterface; a tap on an image closes. */
class PhotoViewerActivity : Activity() {
    companion object {
        const val EXTRA_URLS = "photo_viewer_urls"
        const val EXTRA_PAGE = "photo_viewer_page"
        const val EXTRA_TEXT_INDICATOR = "photo_viewer_text_indicator"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val urls = intent.getStringArrayListExtra(EXTRA_URLS) ?: arrayListOf()
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // In this stub each page is a plain ImageView with no pinch zoom, while the
                // library shows images in a view that can be zoomed.
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                image.setOnClickListener { finish() }
                PhotoViewer.showImageViewInterface?.show(image, urls[position])
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.currentItem = intent.getIntExtra(EXTRA_PAGE, 0)
        root.addView(pager)
        if (intent.getBooleanExtra(EXTRA_TEXT_INDICATOR, false)) {
            val indicator = TextView(this)
            indicator.setTextColor(Color.WHITE)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            params.bottomMargin = (24 * resources.displayMetrics.density).toInt()
            root.addView(indicator, params)
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    indicator.text = "${position + 1}/${urls.size}"
                }
            })
            indicator.text = "${pager.currentItem + 1}/${urls.size}"
        }
        setContentView(root)
    }
}
