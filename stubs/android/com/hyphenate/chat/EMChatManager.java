// Stand-in for the Hyphenate chat SDK (cannot run here): EMChatManager, conversations held in memory.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Every user's conversations, keyed by the peer's id. A one-to-one message is stored with its
 * sender and, as an unread copy, with its recipient; listeners hear of messages that reach the
 * signed-in user.
 */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new Hashtable<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversation.EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }

    private static EMConversation conversationIn(Map<String, EMConversation> conversations, String id,
                                                 EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /** The signed-in user's conversations, keyed by conversation id (the live map). */
    public Map<String, EMConversation> getAllConversations() {
        return conversationsOf(client.getCurrentUser());
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return conversationIn(getAllConversations(), id, type, createIfNotExists);
    }

    /** Drops the conversation with its messages; false when the user has no such conversation. */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        return getAllConversations().remove(username) != null;
    }

    /** Conversations live in memory already; there is no store to load them from. */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Sends a message from the signed-in user; it fails when nobody is signed in or it has no recipient. */
    public void sendMessage(EMMessage message) {
        String me = client.getCurrentUser();
        String to = message.getTo();
        if (me == null || TextUtils.isEmpty(to)) {
            message.setStatus(EMMessage.Status.FAIL);
            return;
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        EMConversation.EMConversationType type = typeOf(message.getChatType());
        conversationIn(conversationsOf(me), to, type, true).appendMessage(message);
        if (type != EMConversation.EMConversationType.Chat) {
            return;
        }
        EMMessage received = message.copyForRecipient();
        conversationIn(conversationsOf(to), me, type, true).appendMessage(received);
        if (to.equals(me)) {
            List<EMMessageListener> current;
            synchronized (listeners) {
                current = new ArrayList<>(listeners);
            }
            for (EMMessageListener listener : current) {
                listener.onMessageReceived(new ArrayList<>(Collections.singletonList(received)));
            }
        }
    }
}
