// Stand-in for PhotoViewer (not served): shows the given images, paged, in a plain screen.
package com.wanglu.photoviewerlibrary

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Collects what to show, then start() opens PhotoViewerActivity on it. The screen opens without a
 * zoom from the thumbnails, so the views given for that (setImgContainer, setClickSingleImg) only
 * name where the images come from.
 */
object PhotoViewer {
    /** An indicator of the form "2/5" below the images. */
    const val INDICATOR_TYPE_TEXT = "INDICATOR_TYPE_TEXT"

    /** Loads url into iv. */
    interface ShowImageViewInterface {
        fun show(iv: ImageView, url: String)
    }

    private var data: List<String> = emptyList()
    private var currentPage = 0
    private var indicatorType: String? = null
    internal var showImageViewInterface: ShowImageViewInterface? = null

    fun setData(data: List<String>?): PhotoViewer {
        this.data = ArrayList(data ?: emptyList())
        return this
    }

    fun setCurrentPage(page: Int): PhotoViewer {
        currentPage = page
        return this
    }

    fun setIndicatorType(type: String): PhotoViewer {
        indicatorType = type
        return this
    }

    fun setImgContainer(container: RecyclerView?): PhotoViewer {
        return this
    }

    /** Shows the single image url, shown in view on the calling screen. */
    fun setClickSingleImg(url: String, view: View?): PhotoViewer {
        data = listOf(url)
        currentPage = 0
        return this
    }

    fun setShowImageViewInterface(showImageViewInterface: ShowImageViewInterface): PhotoViewer {
        this.showImageViewInterface = showImageViewInterface
        return this
    }

    fun start(activity: AppCompatActivity) {
        activity.startActivity(
            Intent(activity, PhotoViewerActivity::class.java)
                .putStringArrayListExtra(PhotoViewerActivity.EXTRA_URLS, ArrayList(data))
                .putExtra(PhotoViewerActivity.EXTRA_PAGE, currentPage)
                .putExtra(PhotoViewerActivity.EXTRA_TEXT_INDICATOR, indicatorType == INDICATOR_TYPE_TEXT)
        )
    }
}
