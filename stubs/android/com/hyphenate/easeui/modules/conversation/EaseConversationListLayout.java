// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseConversationListLayout.
package com.hyphenate.easeui.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The signed-in user's conversations that hold messages, newest first: each row shows the peer's
 * name, the last message, its time and the unread count.
 */
public class EaseConversationListLayout extends RecyclerView {
    /** What the fragment hears from the list. */
    interface Listener {
        void onItemClick(View view, int position);

        void loadDataFinish(List<EaseConversationInfo> data);
    }

    private final List<EaseConversationInfo> items = new ArrayList<>();
    private final Listener listener;

    /**
     * In the kit, the conversation list layout can be declared in XML and wraps its own
     * RecyclerView; this stub is itself the RecyclerView, and it can only be built in code with a
     * listener.
     */
    EaseConversationListLayout(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RowHolder(parent.getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ((RowHolder) holder).bind((EMConversation) items.get(position).getInfo());
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    /** Reads the conversations again. */
    public void loadDefaultData() {
        List<EMConversation> conversations = new ArrayList<>();
        for (EMConversation conversation : new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values())) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        items.clear();
        for (EMConversation conversation : conversations) {
            EaseConversationInfo info = new EaseConversationInfo();
            info.setInfo(conversation);
            items.add(info);
        }
        getAdapter().notifyDataSetChanged();
        listener.loadDataFinish(new ArrayList<>(items));
    }

    public EaseConversationInfo getItem(int position) {
        return items.get(position);
    }

    /** Marks the conversation at position read. */
    public void makeConversionRead(int position, EaseConversationInfo info) {
        if (info.getInfo() instanceof EMConversation) {
            ((EMConversation) info.getInfo()).markAllMessagesAsRead();
            getAdapter().notifyItemChanged(position);
        }
    }

    private class RowHolder extends ViewHolder {
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        RowHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextColor(Color.BLACK);
            message = new TextView(context);
            message.setSingleLine(true);
            texts.addView(name);
            texts.addView(message);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            time = new TextView(context);
            unread = new TextView(context);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            side.addView(time);
            side.addView(unread);
            row.addView(side);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != NO_POSITION) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        void bind(EMConversation conversation) {
            String id = conversation.conversationId();
            EaseUser user = EaseIM.getInstance().getUserProvider() == null ? null : EaseIM.getInstance().getUserProvider().getUser(id);
            name.setText(user != null && user.getNickname() != null ? user.getNickname() : id);
            EMMessage last = conversation.getLastMessage();
            message.setText(EaseCommonUtils.getMessageDigest(last, itemView.getContext()));
            time.setText(EaseDateUtils.getTimestampString(itemView.getContext(), new Date(last.getMsgTime())));
            int count = conversation.getUnreadMsgCount();
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }
}
