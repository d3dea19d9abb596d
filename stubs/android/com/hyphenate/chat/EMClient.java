// Stand-in for the Hyphenate chat SDK (cannot run here): EMClient, the chat host kept in this app's memory.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * The chat host of this process: who is signed in, and the managers that hold users, conversations
 * and messages. Everything lives in memory; init starts it empty, as a fresh start of the app does.
 */
public class EMClient {
    static final int USER_ALREADY_LOGIN = 200;
    static final int USER_NOT_LOGIN = 201;
    static final int INVALID_USER_NAME = 101;

    private static final EMClient instance = new EMClient();

    private String currentUser;
    private EMChatManager chatManager = new EMChatManager(this);
    private EMUserInfoManager userInfoManager = new EMUserInfoManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void init(Context context, EMOptions options) {
        currentUser = null;
        chatManager = new EMChatManager(this);
        userInfoManager = new EMUserInfoManager(this);
    }

    /** The host writes no log, so there is nothing to switch. */
    public void setDebugMode(boolean debugMode) {
    }

    /** Signs in as username; the host keeps no passwords, so any token that is given is taken. */
    public void loginWithToken(String username, String token, EMCallBack callback) {
        synchronized (this) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
                callback.onError(INVALID_USER_NAME, "User name or token is empty");
                return;
            }
            if (currentUser != null) {
                callback.onError(USER_ALREADY_LOGIN, "User is already logged in");
                return;
            }
            currentUser = username;
            userInfoManager.addUser(username);
        }
        callback.onSuccess();
    }

    /** Signs out; the user's conversations stay in memory for a later sign-in. */
    public synchronized void logout(boolean unbindToken) {
        currentUser = null;
    }

    /** The signed-in user's id, or null when signed out. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized EMUserInfoManager userInfoManager() {
        return userInfoManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
