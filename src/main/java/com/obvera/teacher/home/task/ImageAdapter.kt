/*
 * Binds each ImageBean to a square grid tile: an empty imageUrls shows an "add" placeholder, and
 * any other value shows that image with rounded corners through Glide. Every bind resizes the tile
 * from the screen width, so the tiles fit three per row. The placeholder label depends on the
 * adapter's current data size.
 */
package com.obvera.teacher.home.task

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.RoundTransform
import com.obvera.teacher.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImageAdapter :
    BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.adapter_img_item) {
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val mImageLayout = holder.getView<FrameLayout>(R.id.image_layout)
        setImgLayoutParams(mImageLayout)

        val mDeleteImgBtn = holder.getView<ImageView>(R.id.delete_img_btn)
        val mPhotoImage = holder.getView<ImageView>(R.id.photo_image)
        val mAddLayout = holder.getView<LinearLayout>(R.id.add_layout)
        val mAddTv = holder.getView<TextView>(R.id.add_tv)
        // isWhiteBg only picks the placeholder background; the tile's sizing and visibility do not
        // depend on it.
        if(item.isWhiteBg) {
            mAddLayout.background = ContextCompat.getDrawable(context,R.drawable.add_img_bg2)
        } else {
            mAddLayout.background = ContextCompat.getDrawable(context,R.drawable.add_img_bg)
        }
        if (TextUtils.isEmpty(item.imageUrls)) {
            mDeleteImgBtn.visibility = View.GONE
            mPhotoImage.visibility = View.GONE
            mAddLayout.visibility = View.VISIBLE

            // If the placeholder is the only item in the list, it offers photo or video, as
            // "photo/video"; otherwise it offers photo only.
            if(data.size == 1) {
                mAddTv.text = "${context.getText(R.string.photo_str)}/${context.getText(R.string.video_str)}"
            } else {
                mAddTv.text = context.getText(R.string.photo_str)
            }
        } else {
            // A loaded image shows the delete button only when isShowDelete is set.
            mDeleteImgBtn.visibility = if(item.isShowDelete) View.VISIBLE else View.GONE
            mPhotoImage.visibility = View.VISIBLE
            mAddLayout.visibility = View.GONE

            // The corner radius is 5dp converted to pixels, applied as a bitmap transform.
            Glide.with(context.applicationContext)
                .load(if (TextUtils.isEmpty(item.imageUrls)) R.drawable.default_head else item.imageUrls) //imageurl 是图片地址（可以是本地資源，網路圖片（url））
                .apply(RequestOptions.bitmapTransform(RoundTransform(PublicUtils.dip2px(context, 5f))))
                .into(mPhotoImage)
        }
    }

    private fun setImgLayoutParams(imageLayout: FrameLayout) {
        // For example, a 1080px-wide screen at density 3 gives 1080 - 240 = 840px, so each tile is
        // 280px square.
        val width = PublicUtils.getScreenWidth(context) - PublicUtils.dip2px(
            context, 80f
        )
        // The !! throws if the tile has no layout params yet.
        val linearParams: ViewGroup.LayoutParams? = imageLayout.layoutParams //取控件imageLayout当前的布局参数
        linearParams!!.width = width / 3 // 控件的宽强制设成
        linearParams.height = width / 3 // 控件的高强制设成
        // Requesting layout makes the new width and height take effect.
        imageLayout.requestLayout()
    }
}
