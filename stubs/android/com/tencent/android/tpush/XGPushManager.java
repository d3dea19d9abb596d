// Stand-in for the Tencent push (TPNS/XG) SDK's XGPushManager, which is not served.
// registerPush gives the device a token once, keeps it for XGPushConfig.getToken, and reports
// the registration to the app's push receiver, as the push host does.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    static final String PREFS = "tpush_stand_in";
    static final String KEY_TOKEN = "token";

    public static void registerPush(Context context) {
        Context app = context.getApplicationContext();
        String token = XGPushConfig.getToken(app);
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        app.sendBroadcast(intent);
    }
}
