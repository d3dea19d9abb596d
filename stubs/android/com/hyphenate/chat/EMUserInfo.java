// Stand-in for the Hyphenate chat SDK (cannot run here): EMUserInfo.
package com.hyphenate.chat;

/** A user's public profile. */
public class EMUserInfo {
    /**
     * Holds three fields; the SDK's profile also carries email, phone, gender and others.
     */
    private String userId;
    private String nickname;
    private String avatarUrl;

    public EMUserInfo() {
    }

    EMUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
