package com.obvera.commonui.adapter

import android.view.View
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.interfaces.MessageListItemClickListener
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder

class ChatDialogNewViewHolder(itemView: View, itemClickListener: MessageListItemClickListener?):
    EaseChatRowViewHolder(itemView,itemClickListener){

    /**
     * Keeps the base bubble-click handling and adds nothing on top of it.
     */
    override fun onBubbleClick(message: EMMessage) {
        super.onBubbleClick(message)


    }
}
