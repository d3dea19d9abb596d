// Stand-in for the QQ connect SDK's Tencent entry point, which is not served.
// A sign-in stand-in: it never signs anyone in. There is no QQ app to hand the sign-in to, so
// login reports an error to the listener, and no QQ screen ever returns a result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    public static final int ERROR_QQ_NOT_AVAILABLE = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ sign-in is not available",
                "QQ sign-in is not available on this device (app id " + appId + ")"));
        return ERROR_QQ_NOT_AVAILABLE;
    }

    /** Returns whether data is the result of a QQ screen; none is ever started here. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
