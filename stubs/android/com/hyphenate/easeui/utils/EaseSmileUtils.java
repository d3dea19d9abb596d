// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseSmileUtils.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    /** text for display; this kit has no smiley pictures, so its smiley codes stay as written. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
