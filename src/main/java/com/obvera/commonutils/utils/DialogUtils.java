package com.obvera.commonutils.utils;

import android.content.Context;

import com.obvera.commonutils.R;
import com.obvera.commonutils.dialog.PromptDialog;

/**
 * Message dialogs for network and server errors.
 */
public class DialogUtils {
    /**
     * Shows message in a PromptDialog with only the confirm button, which closes it.
     */
    public static void hintDialog(Context context, String message) {
        PromptDialog dialog = new PromptDialog(context);
        dialog.setTitle(context.getString(R.string.utils_hint));
        dialog.setContent(message);
        dialog.isShowCancel(false);
        dialog.show();
    }
}
