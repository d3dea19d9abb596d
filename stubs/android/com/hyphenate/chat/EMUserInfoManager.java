// Stand-in for the Hyphenate chat SDK (cannot run here): EMUserInfoManager, user profiles held in memory.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.Map;

/** Profiles of the users known to the host: those who signed in, with what they set for themselves. */
public class EMUserInfoManager {
    private final EMClient client;
    private final Map<String, EMUserInfo> users = new HashMap<>();

    EMUserInfoManager(EMClient client) {
        this.client = client;
    }

    synchronized void addUser(String userId) {
        if (!users.containsKey(userId)) {
            users.put(userId, new EMUserInfo(userId));
        }
    }

    /** Answers one profile per id; a user who set nothing gets a profile holding only the id. */
    public void fetchUserInfoByUserId(String[] userIds, EMValueCallBack<Map<String, EMUserInfo>> callBack) {
        if (client.getCurrentUser() == null) {
            callBack.onError(EMClient.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        Map<String, EMUserInfo> result = new HashMap<>();
        synchronized (this) {
            for (String id : userIds) {
                if (id == null) {
                    continue;
                }
                EMUserInfo info = users.get(id);
                result.put(id, info != null ? info : new EMUserInfo(id));
            }
        }
        callBack.onSuccess(result);
    }

    /** Sets the signed-in user's nickname and avatar; answers the user's id. */
    public void updateOwnInfo(EMUserInfo info, EMValueCallBack<String> callBack) {
        String me = client.getCurrentUser();
        if (me == null) {
            callBack.onError(EMClient.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        EMUserInfo own = new EMUserInfo(me);
        own.setNickname(info.getNickname());
        own.setAvatarUrl(info.getAvatarUrl());
        synchronized (this) {
            users.put(me, own);
        }
        callBack.onSuccess(me);
    }
}
