// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseChatLayout, the chat screen's views.
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.manager.EaseMessageTypeSetManager;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The messages of one conversation above a line to type and send text. */
public class EaseChatLayout extends LinearLayout {
    private final EaseChatMessageListLayout messageListLayout;
    private final EaseChatInputMenu inputMenu;
    private String conversationId;
    private int chatType = EaseCommonUtils.CHATTYPE_SINGLE;

    /**
     * The kit's chat layout also has constructors for declaring it in XML, and it inflates its
     * message list and input menu from a layout resource; this stub can only be built in code, and
     * it builds both parts by hand.
     */
    public EaseChatLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        messageListLayout = new EaseChatMessageListLayout(context);
        addView(messageListLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(context);
        addView(inputMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputMenu.sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputMenu.editText.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    sendMessage(EMMessage.createTxtSendMessage(text, conversationId));
                    inputMenu.editText.setText("");
                }
            }
        });
    }

    /** Shows the conversation with conversationId and marks its messages read. */
    public void init(String conversationId, int chatType) {
        this.conversationId = conversationId;
        this.chatType = chatType;
        refresh();
    }

    private EMConversation.EMConversationType conversationType() {
        return chatType == EaseCommonUtils.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
                : chatType == EaseCommonUtils.CHATTYPE_CHATROOM ? EMConversation.EMConversationType.ChatRoom
                : EMConversation.EMConversationType.Chat;
    }

    /** Reads the conversation's messages again, marks them read and scrolls to the newest. */
    public void refresh() {
        if (conversationId == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, conversationType(), true);
        conversation.markAllMessagesAsRead();
        messageListLayout.setMessages(conversation.getAllMessages());
    }

    /** Sends message in this chat and shows it. */
    public void sendMessage(EMMessage message) {
        message.setChatType(chatType == EaseCommonUtils.CHATTYPE_GROUP ? EMMessage.ChatType.GroupChat
                : chatType == EaseCommonUtils.CHATTYPE_CHATROOM ? EMMessage.ChatType.ChatRoom : EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    public EaseChatMessageListLayout getChatMessageListLayout() {
        return messageListLayout;
    }

    public EaseChatInputMenu getChatInputMenu() {
        return inputMenu;
    }

    /** The send button's look. */
    public interface IChatPrimaryMenu {
        void setSendButtonBackground(Drawable background);
    }

    /** The text field and the send button (id btn_send). */
    public static class EaseChatInputMenu extends LinearLayout implements IChatPrimaryMenu {
        final EditText editText;
        final Button sendButton;

        EaseChatInputMenu(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            editText = new EditText(context);
            addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            sendButton = new Button(context);
            sendButton.setText("Send");
            int id = context.getResources().getIdentifier("btn_send", "id", context.getPackageName());
            sendButton.setId(id != 0 ? id : View.NO_ID);
            addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * In the kit, the input menu holds a separate primary-menu view next to its emoji and
         * extend menus, and this method returns that view; this stub has only a text field and a
         * send button, so it returns itself.
         */
        public IChatPrimaryMenu getPrimaryMenu() {
            return this;
        }

        @Override
        public void setSendButtonBackground(Drawable background) {
            sendButton.setBackground(background);
        }
    }

    /** The messages, each drawn by the delegate that claims it (EaseMessageTypeSetManager). */
    public static class EaseChatMessageListLayout extends RecyclerView implements MessageListItemClickListener {
        private final List<EaseMessageAdapterDelegate<?, ?>> delegates = EaseMessageTypeSetManager.getInstance().newDelegates();
        private final List<EMMessage> messages = new ArrayList<>();
        private boolean showNickname;

        EaseChatMessageListLayout(Context context) {
            super(context);
            setLayoutManager(new LinearLayoutManager(context));
            setAdapter(new Adapter<ViewHolder>() {
                @Override
                public int getItemViewType(int position) {
                    EMMessage message = messages.get(position);
                    int index = delegates.size() - 1;
                    for (int i = 0; i < delegates.size() - 1; i++) {
                        if (delegateAt(i).isForViewType(message, position)) {
                            index = i;
                            break;
                        }
                    }
                    return index * 2 + (message.direct() == EMMessage.Direct.SEND ? 1 : 0);
                }

                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return delegateAt(viewType / 2).onCreateViewHolder(parent, viewType % 2 == 1, EaseChatMessageListLayout.this);
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                    if (holder instanceof EaseChatRowViewHolder) {
                        ((EaseChatRowViewHolder) holder).setData(messages.get(position), showNickname);
                    }
                }

                @Override
                public int getItemCount() {
                    return messages.size();
                }
            });
        }

        @SuppressWarnings("unchecked")
        private EaseMessageAdapterDelegate<EMMessage, ?> delegateAt(int index) {
            return (EaseMessageAdapterDelegate<EMMessage, ?>) delegates.get(index);
        }

        void setMessages(List<EMMessage> list) {
            messages.clear();
            messages.addAll(list);
            getAdapter().notifyDataSetChanged();
            if (!messages.isEmpty()) {
                scrollToPosition(messages.size() - 1);
            }
        }

        /** Whether each message shows its sender's name. */
        public void showNickname(boolean showNickname) {
            this.showNickname = showNickname;
            getAdapter().notifyDataSetChanged();
        }

        /** A tap on a message shows nothing more; the rows handle their own buttons. */
        @Override
        public boolean onBubbleClick(EMMessage message) {
            return false;
        }
    }
}
