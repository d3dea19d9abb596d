package com.obvera.commonutils.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Holds the application context (set once by init from the Application) and shows the app's toasts
 * through ToastHelper: plain ones in white, errors in red and successes in green.
 */
public class Kit {
    public static Context context;

    public static void init(Application application) {
        context = application;
    }

    public static void showToast(String msg) {
        show(msg, Color.WHITE);
    }

    public static void showToast(@StringRes int resId) {
        showToast(context.getString(resId));
    }

    public static void showErrorToast(String msg) {
        show(msg, Color.parseColor("#FFFF6B6B"));
    }

    public static void showErrorToast(@StringRes int resId) {
        showErrorToast(context.getString(resId));
    }

    public static void showSuccessToast(String msg) {
        show(msg, Color.parseColor("#FF4CD98F"));
    }

    public static void showSuccessToast(@StringRes int resId) {
        showSuccessToast(context.getString(resId));
    }

    private static void show(String msg, int color) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastHelper.showToast(context, msg, Toast.LENGTH_SHORT);
        ToastHelper.mToastView.setTextColor(color);
    }
}
