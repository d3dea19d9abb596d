// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseEditTextUtils.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

public class EaseEditTextUtils {
    private static final String ELLIPSIS = "...";
    private static final int HIGHLIGHT_COLOR = 0xFF1E88E5;

    /**
     * content as it fits in width pixels of textView with keyword in view: when the text up to the
     * end of the keyword is wider, its start is cut and marked with "...".
     */
    public static String ellipsizeString(TextView textView, String content, String keyword, int width) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword) || width <= 0) {
            return content;
        }
        int index = content.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        if (index < 0) {
            return content;
        }
        int end = index + keyword.length();
        TextPaint paint = textView.getPaint();
        if (paint.measureText(content, 0, end) <= width) {
            return content;
        }
        int start = 0;
        while (start < index && paint.measureText(ELLIPSIS + content.substring(start, end)) > width) {
            start++;
        }
        return ELLIPSIS + content.substring(start);
    }

    /** content with each keyword (letter case aside) in the highlight colour. */
    public static Spannable highLightKeyword(Context context, String content, String keyword) {
        SpannableStringBuilder span = new SpannableStringBuilder(content == null ? "" : content);
        if (content == null || TextUtils.isEmpty(keyword)) {
            return span;
        }
        String text = content.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
