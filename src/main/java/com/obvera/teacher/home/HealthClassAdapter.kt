/*
 * Binds health-class items into adapter_teacher_health_class_item rows. Each row sizes its card to
 * the screen width, loads the cover with Glide, and shows the view count. A divider is shown only
 * under the last row. context and data come from BaseQuickAdapter.
 */
package com.obvera.teacher.home

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.HealthClassBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HealthClassAdapter :
    BaseQuickAdapter<HealthClassBean, BaseViewHolder>(R.layout.adapter_teacher_health_class_item) {

    override fun convert(holder: BaseViewHolder, item: HealthClassBean) {
        val cardView = holder.getView<CardView>(R.id.health_class_card)
        setImgLayoutParams(cardView)
        val imageView = holder.getView<ImageView>(R.id.health_class_img)
        val options = RequestOptions()
            .placeholder(R.drawable.hc_bg)
            .error(R.drawable.hc_bg)
        Glide.with(context)
            .load(if (TextUtils.isEmpty(item.cover)) R.drawable.hc_bg else item.cover)
            .apply(options)
            .into(imageView)

        // A null seeSum is shown as "0" in the formatted watch string.
        holder.setText(R.id.watch_tv, String.format(context.getString(R.string.watch), item.seeSum ?: "0"))

        val line = holder.getView<View>(R.id.view_line)
        // Only the last row shows view_line. Visibility is set on both branches, so a recycled
        // holder never keeps the divider state of its earlier row.
        if (holder.adapterPosition == data.size - 1) {
            line.setVisibility(View.VISIBLE)
        } else {
            line.setVisibility(View.GONE)
        }
    }

    private fun setImgLayoutParams(cardView: CardView) {
        // The width is the screen width less the dip2px value for 30dp. For example, if that value
        // is 90 on a 1080-pixel screen, the card is 990 pixels wide. The height is the dip2px
        // value for 150dp.
        val width = PublicUtils.getScreenWidth(context) - PublicUtils.dip2px(context, 30f)
        val params = cardView.layoutParams
        params.width = width
        params.height = PublicUtils.dip2px(context, 150f)
        // The layout params are changed in place, so requestLayout is needed to apply the new
        // size.
        cardView.requestLayout()
    }
}
