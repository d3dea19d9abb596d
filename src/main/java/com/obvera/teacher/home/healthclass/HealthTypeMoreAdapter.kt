/*
 * Binds each health-type item to a list row: cover image, circular teacher avatar, view count,
 * title, teacher name, and a score shown both as text and on a rating bar. Empty or null fields
 * fall back to a bundled drawable, "0" or an empty string. The LoadMoreModule lets the hosting
 * list page in more items.
 */
package com.obvera.teacher.home.healthclass

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RatingBar
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.HealthTypeMoreBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HealthTypeMoreAdapter :
    BaseQuickAdapter<HealthTypeMoreBean, BaseViewHolder>(R.layout.adapter_health_type_more_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: HealthTypeMoreBean) {
        val coverImg: ImageView = holder.getView(R.id.cover_img)
        val avatarImg: ImageView = holder.getView(R.id.avatar_img)
        val options: RequestOptions = RequestOptions()
            .placeholder(R.drawable.hc_bg)
            .error(R.drawable.hc_bg)
        // An empty or null cover URL loads the placeholder drawable directly, so no request is
        // made with an empty URL.
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.cover)) item.cover else R.drawable.hc_bg)
            .apply(options)
            .into(coverImg)
        val avatarOptions: RequestOptions = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.teacherHeadUrl)) item.teacherHeadUrl else R.drawable.default_head)
            .apply(avatarOptions)
            .into(avatarImg)
        // The view count fills the watch format string and defaults to "0". The score text is
        // parsed as a float and printed again, so "4" shows as "4.0", "4.5" stays "4.5", and an
        // empty score shows "0".
        holder.setText(
            R.id.watch_tv,
            String.format(
                context.getString(R.string.watch),
                if (item.seeSum == null) "0" else item.seeSum
            )
        )
            .setText(R.id.health_type_name_tv, if (item.title == null) "" else item.title)
            .setText(R.id.teacher_name_tv, if (item.teacherName == null) "" else item.teacherName)
            .setText(
                R.id.rating_tv,
                if (!TextUtils.isEmpty(item.score)) item.score?.toFloat().toString() else "0"
            )
        // The bar uses the same parsed score, or 0 stars when the score is empty.
        holder.getView<RatingBar>(R.id.rating_view).rating =
            if (!TextUtils.isEmpty(item.score)) item.score.toFloat() else 0f
    }
}
