// Stand-in for the Hyphenate chat SDK (cannot run here): EMConversation.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The messages the signed-in user exchanged with one peer, oldest first. */
public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    public enum EMSearchDirection { UP, DOWN }

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    /**
     * Text messages holding keywords (letter case aside), from the given sender or anyone (null),
     * sent up to (UP) or from (DOWN) timeStamp: the maxCount nearest to it, oldest first.
     */
    public synchronized List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount,
                                                        String from, EMSearchDirection direction) {
        // This scans only the messages held in memory here, whereas the SDK searches its local
        // message database.
        String key = keywords.toLowerCase(Locale.ROOT);
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage message : messages) {
            boolean inTime = direction == EMSearchDirection.UP
                    ? message.getMsgTime() <= timeStamp : message.getMsgTime() >= timeStamp;
            if (inTime && (from == null || from.equals(message.getFrom()))
                    && message.getBody() instanceof EMTextMessageBody
                    && ((EMTextMessageBody) message.getBody()).getMessage().toLowerCase(Locale.ROOT).contains(key)) {
                found.add(message);
            }
        }
        if (found.size() <= maxCount) {
            return found;
        }
        return direction == EMSearchDirection.UP
                ? new ArrayList<>(found.subList(found.size() - maxCount, found.size()))
                : new ArrayList<>(found.subList(0, maxCount));
    }
}
