/*
 * Shows each student's avatar as a circular image, loading headUrl with Glide when it is non-empty
 * and the default_head drawable otherwise; the same drawable serves as the placeholder while
 * loading and as the image on error.
 */
package com.obvera.parent.mine

import android.widget.ImageView
import com.obvera.parent.R
import com.obvera.parent.network.bean.StudentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AvatarSwitchAdapter : BaseQuickAdapter<StudentBean,BaseViewHolder>(R.layout.adapter_avatar_switch_item) {
    override fun convert(holder: BaseViewHolder, item: StudentBean) {
        val imageView = holder.getView<ImageView>(R.id.switch_avatar_img)
        val options = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(context).load(if(!item.headUrl.isNullOrEmpty()) item.headUrl else R.drawable.default_head).apply(options).into(imageView)
    }
}
