package com.obvera.commonutils.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * A snackbar that explains why a permission is asked for: Custom(view, text, milliseconds), then
 * optionally gravityFrameLayout(Gravity.TOP) to show it at the top, then show().
 */
public class SnackbarUtils {
    private final Snackbar snackbar;

    private SnackbarUtils(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static SnackbarUtils Custom(View view, String message, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(duration);
        return new SnackbarUtils(snackbar);
    }

    /** Places the snackbar by gravity inside the FrameLayout that holds it. */
    public SnackbarUtils gravityFrameLayout(int gravity) {
        View view = snackbar.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(params.width, params.height);
        frameParams.gravity = gravity;
        view.setLayoutParams(frameParams);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
