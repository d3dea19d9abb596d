// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseSystemMsgManager.
package com.hyphenate.easeui.manager;

import com.hyphenate.chat.EMConversation;

/** Tells the conversation of system notices apart from chats with people. */
public class EaseSystemMsgManager {
    /** The id of the conversation that holds system notices. */
    public static final String SYSTEM_MESSAGE_FROM = "em_system";

    private static final EaseSystemMsgManager instance = new EaseSystemMsgManager();

    public static EaseSystemMsgManager getInstance() {
        return instance;
    }

    public boolean isSystemConversation(EMConversation conversation) {
        return SYSTEM_MESSAGE_FROM.equals(conversation.conversationId());
    }
}
