/*
 * Binds each HealthClassBean in a load-more list to one of two row shapes, chosen by which text
 * field is filled. A course has a title and no name, and its row shows the cover, teacher avatar,
 * view count, teacher name and score. An activity has a name and no title, and its row shows a
 * date range instead. Each branch sets the visibility of both detail blocks and watch_tv, so a
 * recycled view switches to the new item's shape.
 */
package com.obvera.parent.home.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.obvera.parent.R
import com.obvera.parent.network.bean.HealthClassBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 健康大分类点查看更多进去的列表项适配器
 */
class HealthTypeMoreAdapter :
    BaseQuickAdapter<HealthClassBean, BaseViewHolder>(R.layout.adapter_data_more_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: HealthClassBean) {
        var cover_img: ImageView = holder.getView(R.id.cover_img)
        var avatar_img: ImageView = holder.getView(R.id.avatar_img)

        val options: RequestOptions = RequestOptions()
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.cover)) item.cover else R.drawable.ic_launcher)
            .apply(options)
            .into(cover_img)

        // The avatar is cropped to a circle, and default_head serves as the placeholder, the error
        // image and the source when teacherHeadUrl is empty.
        val options2: RequestOptions =
            RequestOptions().circleCrop().placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.teacherHeadUrl)) item.teacherHeadUrl else R.drawable.default_head)
            .apply(options2)
            .into(avatar_img)

        val ll_class_detail: LinearLayout = holder.getView(R.id.ll_class_detail)
        val ll_active_detail: LinearLayout = holder.getView(R.id.ll_active_detail)
        val watchTv: TextView = holder.getView(R.id.watch_tv)

        // 课程：只有标题没有名字
        if (item.name.isNullOrBlank() && item.title!!.isNotBlank()) {
            // Course branch: when name is null or blank, title must be non-null, since title!! is
            // evaluated in the condition.
            ll_active_detail.visibility = View.GONE
            ll_class_detail.visibility = View.VISIBLE
            watchTv.visibility = View.VISIBLE
            // score is parsed as a Float for both the text and the RatingBar, so "4" shows as
            // "4.0" and sets rating 4.0; a null or empty score gives "0" and 0.0.
            holder.setText(
                R.id.watch_tv,
                String.format(context.getString(R.string.watch), "${item.seeSum ?: "0"}")
            ).setText(
                R.id.health_type_name_tv,
                item.title ?: (item.name ?: "")
            ).setText(R.id.teacher_name_tv, item.teacherName ?: "")
                .setText(
                    R.id.rating_tv,
                    if (!TextUtils.isEmpty(item.score)) item.score!!.toFloat().toString() else "0"
                ).getView<RatingBar>(R.id.rating_view).rating =
                    if (!TextUtils.isEmpty(item.score)) item.score!!.toFloat() else 0.0f
        }

        // 活动：只有名字没有标题
        if (item.title.isNullOrBlank() && item.name!!.isNotBlank()) {
            ll_active_detail.visibility = View.VISIBLE
            ll_class_detail.visibility = View.GONE
            watchTv.visibility = View.GONE
            // Activity branch, with the same precondition on name. Each date keeps only the text
            // before its first space, so "D T" becomes "D". A null startDate leaves the range
            // empty, and a null endDate leaves the range ending in " ~ ".
            holder.setText(R.id.health_type_name_tv, item.name ?: "")
                .setText(
                    R.id.tv_active_date,
                    if (item.startDate != null) item.startDate!!.split(" ")[0] + " ~ " + (item.endDate ?: "").split(
                        " "
                    )[0] else ""
                )

        }


    }
}
