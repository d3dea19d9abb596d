/*
 * Shows messages through one shared Toast held in static fields, reusing it so that a new message
 * replaces the one on screen. The first call to the three-argument showToast also builds a shared
 * ToastView and installs it as the toast's view, and later calls update that view's text.
 * cancelToast hides the shared toast if one exists.
 */
package com.obvera.commonutils.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.obvera.commonutils.view.ToastView;

/**
 * Desc: Toast帮助类
 */

public class ToastHelper {

	/**
	 * Toast对象
	 */
	public static Toast mToast;

	public static ToastView mToastView;

	/**
	 * 显示Toast
	 */
	public static void showToast(Context context, String msg, int duration) {

		if (mToastView == null) {
			// The view is built from the first caller's context and kept for every later call.
			mToastView = new ToastView(context);
		}

		if (mToast == null) {
			mToast = Toast.makeText(context, msg, duration);
			// The first display is centered; later calls through this overload switch the toast to
			// Gravity.TOP.
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToastView.setText(msg);
			mToast.setView(mToastView);
		} else {
			if (mToastView != null) {
				mToastView.setText(msg);
			} else {

				mToast.setText(msg);
			}
			mToast.setDuration(duration);
			mToast.setGravity(Gravity.TOP, 0, 0);

		}
		mToastView.setSystemUiVisibility(View.INVISIBLE);
		mToast.show();
	}



	/** 显示Toast,可调位置 */
	public static void showToast(Context context, String msg, int duration, int gravity) {
		// If this overload runs before any other, the toast keeps makeText's default view and
		// mToastView stays null, so later text updates go through mToast.setText.
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, duration);
		} else {
			if (mToastView != null) {
				mToastView.setText(msg);
			} else {
				mToast.setText(msg);
			}
			mToast.setDuration(duration);
		}
		mToast.setGravity(gravity, 0, 0);
		mToast.show();

	}

	/** 取消Toast显示 */
	public static void cancelToast() {
		if (null != mToast) {
			mToast.cancel();
		}
	}




}
