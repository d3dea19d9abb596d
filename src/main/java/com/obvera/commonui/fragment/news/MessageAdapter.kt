/*
 * Binds each MessageBean to the adapter_message row layout, filling the title, content and time
 * text views. It shows the unread badge only when read equals 0. LoadMoreModule adds the base
 * adapter's load-more support.
 */
package com.obvera.commonui.fragment.news

import android.view.View
import android.widget.TextView

import com.obvera.commonui.R
import com.obvera.commonui.network.bean.MessageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MessageAdapter :
        BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.adapter_message), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MessageBean) {
        val tvBadge:TextView=holder.getView(R.id.tv_message_number)
        // Blank values, including whitespace-only ones such as "  ", are shown as empty text.
        val content: String = if (item.content.isBlank()) "" else item.content
        val title: String = if (item.title.isBlank()) "" else item.title
        val date: String = if (item.date.isBlank()) "" else item.date
        // Only 0 counts as unread, and any other value, such as 1 or 2, hides the badge.
        if (item.read==0){
            tvBadge.visibility=View.VISIBLE
        }else{
            tvBadge.visibility=View.GONE
        }
        holder.setText(R.id.tv_title, title)
                .setText(R.id.tv_content, content)
                .setText(R.id.tv_time,date)

    }
}
