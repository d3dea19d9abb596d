/*
 * Styles the chat screen after the base setup: a white message list, a custom send button
 * background and visible nicknames. It then collects every local conversation id plus the
 * signed-in user and passes that list to MyUserProvider.changeMessageStyle.
 */
package com.obvera.commonui.fragment.news

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat

import com.obvera.commonui.R
import com.obvera.commonui.utils.MyUserProvider
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.modules.chat.EaseChatFragment

class ChatFragment() : EaseChatFragment() {
    override fun initView() {
        // The base setup runs first, so the changes below apply on top of what it configures.
        super.initView()
        val layout = chatLayout?.chatMessageListLayout
        layout?.background = ColorDrawable(Color.WHITE)
        chatLayout.chatInputMenu.primaryMenu?.setSendButtonBackground(
            ContextCompat.getDrawable(mContext, R.drawable.send_bg))
        layout?.showNickname(true)
        val conversationMap = EMClient.getInstance().chatManager().allConversations
        // Holds the map's monitor while walking its keys, so other code that locks the same map
        // cannot change it during the loop.
        synchronized(conversationMap) {
            val userList: MutableList<String> = ArrayList()
            val keys = conversationMap.keys
            for (key in keys) {
                if (key != null) {
                    userList.add(key)
                }
            }
            // The current user is added after the conversation ids, and duplicates are not
            // filtered out.
            userList.add(EMClient.getInstance().currentUser)
            MyUserProvider.getInstance()?.changeMessageStyle(userList)
        }
    }
}
