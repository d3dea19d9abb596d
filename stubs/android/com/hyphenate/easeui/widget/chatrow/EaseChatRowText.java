// Stand-in for the Hyphenate chat UI kit (cannot run here): the kit's own message row, a text bubble.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/** Shows a message as its digest in a bubble, green when sent and grey when received. */
public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        TextView bubble = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setTextColor(Color.BLACK);
        bubble.setBackgroundColor(isSender ? 0xFFA9E87A : 0xFFEDEDED);
        addView(bubble);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(message, getContext())));
    }
}
