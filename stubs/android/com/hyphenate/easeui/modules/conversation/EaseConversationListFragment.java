// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseConversationListFragment.
package com.hyphenate.easeui.modules.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;

import java.util.List;

/** The list of the signed-in user's conversations. */
public class EaseConversationListFragment extends Fragment {
    public EaseConversationListLayout conversationListLayout;
    protected Activity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        conversationListLayout = new EaseConversationListLayout(inflater.getContext(), new EaseConversationListLayout.Listener() {
            @Override
            public void onItemClick(View view, int position) {
                EaseConversationListFragment.this.onItemClick(view, position);
            }

            @Override
            public void loadDataFinish(List<EaseConversationInfo> data) {
                EaseConversationListFragment.this.loadDataFinish(data);
            }
        });
        return conversationListLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /** Loads the conversations. */
    protected void initData() {
        conversationListLayout.loadDefaultData();
    }

    /** A tap on the conversation at position. */
    public void onItemClick(View view, int position) {
    }

    /** The list has been (re)loaded with data. */
    public void loadDataFinish(List<EaseConversationInfo> data) {
    }
}
