// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseConversationInfo.
package com.hyphenate.easeui.modules.conversation.model;

/** One entry of the conversation list; info is the EMConversation it shows. */
public class EaseConversationInfo {
    private Object info;

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
