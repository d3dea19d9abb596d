// Stand-in for the Tencent push (TPNS/XG) SDK's XGPushConfig, which is not served.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /** The token XGPushManager.registerPush gave this device; "" before registration. */
    public static String getToken(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE)
                .getString(XGPushManager.KEY_TOKEN, "");
    }
}
