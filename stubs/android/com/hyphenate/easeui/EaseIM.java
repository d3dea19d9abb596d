// Stand-in for the Hyphenate chat UI kit (cannot run here): EaseIM.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;

/** Starts the chat host for the kit and holds where the kit's screens take user names from. */
public class EaseIM {
    private static final EaseIM instance = new EaseIM();

    private EaseUserProfileProvider userProvider;

    public static EaseIM getInstance() {
        return instance;
    }

    /** Starts the chat host with options; true once it runs. */
    public boolean init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
        return true;
    }

    public void setUserProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProvider() {
        return userProvider;
    }
}
