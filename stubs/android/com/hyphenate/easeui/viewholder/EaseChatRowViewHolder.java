// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseChatRowViewHolder.
package com.hyphenate.easeui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/** Holds one message row; a tap on it goes to onBubbleClick. */
public class EaseChatRowViewHolder extends RecyclerView.ViewHolder {
    private final MessageListItemClickListener itemClickListener;
    private EMMessage message;

    public EaseChatRowViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    onBubbleClick(message);
                }
            }
        });
    }

    /** Binds message to the row; showNickname puts the sender's name above it. */
    public void setData(EMMessage message, boolean showNickname) {
        this.message = message;
        if (itemView instanceof EaseChatRow) {
            ((EaseChatRow) itemView).setUpView(message, showNickname);
        }
    }

    public void onBubbleClick(EMMessage message) {
        if (itemClickListener != null) {
            itemClickListener.onBubbleClick(message);
        }
    }
}
