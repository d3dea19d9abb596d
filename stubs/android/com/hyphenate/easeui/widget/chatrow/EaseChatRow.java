// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseChatRow.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * One message in the chat list: the sender's name, then what the subclass inflates, to the right
 * for sent messages and to the left for received ones. The subclass's views are made and found on
 * the first bind.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected boolean isSender;

    private final TextView nicknameView;
    private boolean viewsMade;

    public EaseChatRow(Context context, boolean isSender) {
        super(context);
        this.isSender = isSender;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        setGravity(isSender ? Gravity.END : Gravity.START);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nicknameView = new TextView(context);
        addView(nicknameView);
    }

    /** Adds the row's views to this row. */
    protected abstract void onInflateView();

    /** Finds the views onInflateView added. */
    protected abstract void onFindViewById();

    /** Shows message in the views. */
    protected abstract void onSetUpView();

    public void setUpView(EMMessage message, boolean showNickname) {
        if (!viewsMade) {
            viewsMade = true;
            onInflateView();
            onFindViewById();
        }
        this.message = message;
        String from = message.getFrom();
        EaseUser user = EaseIM.getInstance().getUserProvider() == null || from == null
                ? null : EaseIM.getInstance().getUserProvider().getUser(from);
        nicknameView.setText(user != null && user.getNickname() != null ? user.getNickname() : from);
        nicknameView.setVisibility(showNickname ? VISIBLE : GONE);
        onSetUpView();
    }
}
