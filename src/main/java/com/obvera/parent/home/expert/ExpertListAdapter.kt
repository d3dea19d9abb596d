/*
 * Binds each ExpertBean to a row of adapter_expert_list: null text fields show as empty, score
 * fills a rating bar, Glide loads a circle-cropped avatar, and the price label shows only when the
 * activity has set isShowMoney on the item. LoadMoreModule supplies the loadMoreModule the
 * activity uses for paging.
 */
package com.obvera.parent.home.expert

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RatingBar
import com.obvera.parent.R
import com.obvera.parent.network.bean.ExpertBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpertListAdapter : BaseQuickAdapter<ExpertBean, BaseViewHolder>(R.layout.adapter_expert_list), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ExpertBean) {
        holder.setText(R.id.tv_expert_name, item.name ?: "")
            .setText(R.id.tv_position, item.job ?: "")
            .setText(R.id.tv_major, item.department ?: "")
            .setText(R.id.tv_score, item.score.toString())
            .setText(R.id.tv_number, item.num.toString())
            .setText(R.id.tv_money, "￥" + item.consultMoney + "起")
        val iv_head = holder.getView<ImageView>(R.id.iv_head)
        val rb_score = holder.getView<RatingBar>(R.id.rb_score)
        rb_score.rating = if (!TextUtils.isEmpty(item.score.toString())) {
            item.score.toFloat()
        } else 0f
        // default_head is both placeholder and error image, so a failed load still shows an
        // avatar.
        val options = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(context).load((item.headUrl ?: "")).apply(options).into(iv_head)

        if (item.isShowMoney) {
            holder.setVisible(R.id.tv_money, true)
        } else {
            holder.setVisible(R.id.tv_money, false)

        }

    }
}
