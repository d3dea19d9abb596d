/*
 * Gives the photo viewer an image-display callback that loads each URL into its ImageView through
 * Glide.
 */
package com.obvera.parent.home.common

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer

/**
 * 图片预览
 */
class GlidePhotoImageLoader : PhotoViewer.ShowImageViewInterface {
    override fun show(iv: ImageView, url: String) {
        Glide.with(iv.context)
            .load(url)
            .into(iv)
    }
}
