// Stand-in for the Hyphenate chat UI kit (cannot run here): MessageListItemClickListener.
package com.hyphenate.easeui.interfaces;

import com.hyphenate.chat.EMMessage;

/** Told of taps on a message in the chat list; true when it handled the tap. */
public interface MessageListItemClickListener {
    boolean onBubbleClick(EMMessage message);
}
