// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseChatFragment.
package com.hyphenate.easeui.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.easeui.utils.EaseCommonUtils;

/** A chat with the conversation named by the arguments "conversationId" and "chatType". */
public class EaseChatFragment extends Fragment {
    public EaseChatLayout chatLayout;
    protected Activity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chatLayout = new EaseChatLayout(inflater.getContext());
        return chatLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected void initView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            chatLayout.init(arguments.getString("conversationId"), arguments.getInt("chatType", EaseCommonUtils.CHATTYPE_SINGLE));
        }
    }

    /** Messages may have come or gone while the screen was away. */
    @Override
    public void onResume() {
        super.onResume();
        chatLayout.refresh();
    }
}
