/*
 * Binds label and value pairs from ExpertOrderInfoBean into rows. Values under two specific labels
 * are emphasised, and the label column width can be fixed per row.
 */
package com.obvera.expert.home.consult

import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.expert.R
import com.obvera.expert.network.bean.ExpertOrderInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpertOrderInfoAdapter :
    BaseQuickAdapter<ExpertOrderInfoBean, BaseViewHolder>(R.layout.adapter_profile), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExpertOrderInfoBean) {
        //标题：如姓名 性别等
        holder.setText(R.id.tv_name,item.name)
            //具体数据
            .setText(R.id.tv_data,item.data)

        // The value is bolded and turned black only for rows that have no width and whose name
        // contains either of the listed labels.
        if (item.width.isNullOrBlank() && (item.name.contains("就诊费用") || item.name.contains("专家收益"))) {
            holder.getView<TextView>(R.id.tv_data).setTypeface(null, Typeface.BOLD)
            holder.getView<TextView>(R.id.tv_data).setTextColor(ContextCompat.getColor(context,R.color.black))
        }

        //设置宽度 分部分和不分的
        if (!item.width.isNullOrBlank())
            // The width string is parsed as pixels, and a non-numeric string throws
            // NumberFormatException.
            holder.getView<TextView>(R.id.tv_name).width = item.width.toInt()
    }
}
