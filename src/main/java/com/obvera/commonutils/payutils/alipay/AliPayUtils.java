package com.obvera.commonutils.payutils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay with an order string the server has already signed. The payment runs on a worker thread;
 * the listener hears on the main thread: onSuccess for result status "9000", onCancel for any
 * other status (cancelled, failed or unknown).
 */
public class AliPayUtils {
    private static final String PAY_SUCCESS = "9000";

    private final Activity activity;
    private OnAlipayListener listener;

    public AliPayUtils(Activity activity) {
        this.activity = activity;
    }

    public void setPayListener(OnAlipayListener listener) {
        this.listener = listener;
    }

    public void requestPayFromServiceSide(String orderInfo) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            String status = result == null ? null : result.get("resultStatus");
            main.post(() -> {
                if (listener == null) {
                    return;
                }
                if (PAY_SUCCESS.equals(status)) {
                    listener.onSuccess();
                } else {
                    listener.onCancel();
                }
            });
        }).start();
    }

    public abstract static class OnAlipayListener {
        public void onSuccess() {
        }

        public void onCancel() {
        }
    }
}
