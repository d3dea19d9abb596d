/*
 * Supplies EaseUI with user profiles from an in-memory map keyed by username. changeMessageStyle
 * fetches nickname and avatar data for a list of user IDs from the chat client and stores each
 * result through setUser. getUser then serves those entries to the UI, returning null for any user
 * not fetched yet. One shared instance comes from getInstance, so profiles set anywhere are
 * visible to every caller of that instance.
 */
package com.obvera.commonui.utils

import android.util.Log
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.provider.EaseUserProfileProvider

class MyUserProvider : EaseUserProfileProvider {
    private val userList: MutableMap<String, EaseUser> = HashMap()
    /**
     * Returns null and prints a message for unknown usernames, so callers must handle users whose
     * info has not arrived.
     */
    override fun getUser(username: String): EaseUser? {
        if (userList.containsKey(username)) {
            return userList[username]
        } else {
            println("error ： 没有 数据$username")
        }
        return null
    }

    /**
     * Creates the entry if absent, then always overwrites nickname and avatar, so passing null
     * clears a previously stored value.
     */
    fun setUser(username: String, nickname: String?, imageUrl: String?) {
        if (!userList.containsKey(username)) {
            val easeUser = EaseUser(username)
            userList[username] = easeUser
        }
        getUser(username)?.nickname = nickname
        getUser(username)?.avatar = imageUrl
    }

    companion object {
        private var myUserProvider: MyUserProvider? = null
        fun getInstance(): MyUserProvider? {
            if (myUserProvider == null) {
                myUserProvider = MyUserProvider()
            }
            return myUserProvider
        }
    }

    /**
     * Asynchronous: the map is updated only when the callback succeeds; errors are ignored, so
     * those users stay unknown.
     */
    fun changeMessageStyle(userIds: MutableList<String>) {
        EMClient.getInstance().userInfoManager()
            .fetchUserInfoByUserId(userIds.toTypedArray(), object : EMValueCallBack<Map<String, EMUserInfo?>> {
                override fun onSuccess(value: Map<String, EMUserInfo?>?) {
                    if (value == null || value.isEmpty()) return
                    // 遍历所有用户信息，获取对方用户ID、昵称和头像
                    for ((key, userInfo) in value) {
                        // Entries with null user info or null user ID are skipped; the map key
                        // itself is not used.
                        val userID = userInfo?.userId
                        val userNick = userInfo?.nickname
                        val avatarUrl = userInfo?.avatarUrl
                        Log.i("对方用户ID", userID)
                        Log.i("对方用户昵称", userNick)
                        Log.i("对方用户头像", avatarUrl)
                        if (userID != null) {
                            setUser(userID, userNick, avatarUrl)
                        }
                    }
                }

                override fun onError(error: Int, errorMsg: String) {}
            })
    }
}
