/*
 * Binds each MessageBean to one row of the adapter_message_parent layout in a BaseQuickAdapter
 * list that also takes load-more paging. Title, content and date fill three text views. The number
 * badge shows only while the item's read flag is 0.
 */
package com.obvera.parent.news

import android.view.View
import android.widget.TextView

import com.obvera.parent.R
import com.obvera.parent.network.bean.MessageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @Description: 消息适配器
 */
class MessageAdapterParent : BaseQuickAdapter<MessageBean, BaseViewHolder>(
    R.layout.adapter_message_parent
),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MessageBean) {
        val number = holder.getView<TextView>(R.id.tv_message_number)
        // Blank text, including text of only whitespace, is shown as an empty string.
        val content = if (item.content.isBlank()) "" else item.content
        val title = if (item.title.isBlank()) "" else item.title
        val time = if (item.date.isBlank()) "" else item.date
        //0 未读 !=0 已读
        if (item.read == 0) {
            number.visibility = View.VISIBLE
        } else {
            number.visibility = View.GONE
        }
        holder.setText(R.id.tv_title, title)
            .setText(R.id.tv_content, content)
            .setText(R.id.tv_time, time)
    }

}
