/*
 * Binds ImageBean items into picker tiles. An item with no URL renders as an add placeholder with
 * a title, and an item with a URL shows its picture and a delete icon. Video URLs first get a play
 * icon while a worker thread extracts a frame with FFmpegMediaMetadataRetriever, and the frame is
 * applied on the UI thread through the view. The URL is stored as a view tag, so a recycled tile
 * can tell whether a late frame still belongs to it. Read-only items override this layout to show
 * only the picture.
 */
package com.obvera.parent.ui

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvera.commonui.R
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.PublicUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import wseemann.media.FFmpegMediaMetadataRetriever
import java.util.Locale

//照片选择器
class ReleaseImgAdapter : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.adapter_image_picker) {
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val ivPicture = holder.getView<ImageView>(R.id.iv_picture)
        val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
        val flDelete = holder.getView<FrameLayout>(R.id.fl_default)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        // The tag is written before any loading starts, so the posted frame callback can compare
        // it against the item this view currently shows.
        ivPicture.setTag(R.id.iv_picture, item.imageUrls)
        if (TextUtils.isEmpty(item.imageUrls)) {
            tvTitle.visibility = View.VISIBLE
            ivDelete.visibility = View.GONE
            flDelete.visibility = View.VISIBLE
            ivPicture.visibility = View.GONE
        } else {
            tvTitle.visibility = View.GONE
            ivDelete.visibility = View.VISIBLE
            flDelete.visibility = View.GONE
            ivPicture.visibility = View.VISIBLE
          // Lowercasing makes the check case-insensitive, so a URL ending in .MP4 also takes the
          // video path. The match is found at any position in the string.
          var imgUrl = item.imageUrls.lowercase(Locale.getDefault())
            if (imgUrl.contains("mp4")){
                // The frame is extracted on a worker thread and applied only if the view is still
                // bound to the same URL. A null result from a failed extraction is passed to Glide as is.
                val url = item.imageUrls
                val appContext = context.applicationContext
                Glide.with(appContext).load(R.drawable.play_white).into(ivPicture)
                Thread {
                    val bitmap = getBitmapFormUrl(url)
                    ivPicture.post {
                        if (ivPicture.getTag(R.id.iv_picture) == url) {
                            Glide.with(appContext)
                                .load(bitmap)
                                .apply(RequestOptions().placeholder(R.drawable.play_white))
                                .into(ivPicture)
                        }
                    }
                }.start()
            }else{
                Glide.with(context.applicationContext).load(item.imageUrls).into(ivPicture)
            }


        }
        // This runs after both branches, so a read-only item hides the placeholder and delete
        // controls even when its URL is empty.
        if (item.isOnlyRead){
            tvTitle.visibility =View.GONE
            ivDelete.visibility =View.GONE
            flDelete.visibility =View.GONE
            ivPicture.visibility =View.VISIBLE
        }
    }

    private fun setImgLayoutParams(imgView: ImageView) {
        val screenWidth: Int = PublicUtils.getScreenWidth(context) - PublicUtils.dip2px(context, 10f)
        val layoutParams = imgView.layoutParams
        layoutParams.height = screenWidth / 3 - PublicUtils.dip2px(context, 10f)
        layoutParams.width = screenWidth / 3 - PublicUtils.dip2px(context, 10f)
        imgView.requestLayout()
    }



    private fun getBitmapFormUrl(url: String): Bitmap? {
        val retriever = FFmpegMediaMetadataRetriever()
        try {
            // 使用你的 URL 来设置数据源
            retriever.setDataSource(url)

            // 提取缩略图
            // 提取的帧的时间，单位为微秒，1000000微秒=1秒
            val timeInMicroseconds = 1000L
            // 帧选择方式 2
            return retriever.getFrameAtTime(timeInMicroseconds, 2)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The retriever is released on both the success and the failure path, and after a
            // caught exception the method returns null.
            retriever.release()
        }
        return null
    }
}
