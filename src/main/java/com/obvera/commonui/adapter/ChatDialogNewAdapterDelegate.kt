package com.obvera.commonui.adapter

import android.view.View
import android.view.ViewGroup
import com.obvera.commonui.dialog.ChatRowDialogNew
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate
import com.hyphenate.easeui.interfaces.MessageListItemClickListener
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder
import com.hyphenate.easeui.widget.chatrow.EaseChatRow

class ChatDialogNewAdapterDelegate:EaseMessageAdapterDelegate<EMMessage,EaseChatRowViewHolder>() {

    /**
     * Claims every CUSTOM message, so all custom messages in the list are drawn by
     * ChatRowDialogNew. Expects a non-null item.
     */
    override fun isForViewType(item: EMMessage?, position: Int): Boolean {
        return item!!.type==EMMessage.Type.CUSTOM
    }

    override fun getEaseChatRow(parent: ViewGroup, isSender: Boolean): EaseChatRow {
        return ChatRowDialogNew(parent.context,isSender)
    }

    override fun createViewHolder(
        view: View,
        itemClickListener: MessageListItemClickListener
    ): EaseChatRowViewHolder {
        // Pairs the row with ChatDialogNewViewHolder, so bubble clicks go through its override.
        return ChatDialogNewViewHolder(view,itemClickListener)
    }

}
