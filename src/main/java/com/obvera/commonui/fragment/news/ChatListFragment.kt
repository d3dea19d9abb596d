/*
 * Shows the conversation list and keeps the user styling in step with it. On data load and on each
 * resume, it passes every conversation id plus the current user to
 * MyUserProvider.changeMessageStyle and registers itself as a message listener. New messages
 * reload the list and restyle the senders. A tap on a non-system conversation marks it read,
 * fetches the peer's user info, and opens ChatActivity with the nickname. The listener is removed
 * in onDestroyView.
 */
package com.obvera.commonui.fragment.news

import android.util.Log
import android.view.View

import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonui.utils.MyUserProvider
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.easeui.manager.EaseSystemMsgManager
import com.hyphenate.easeui.modules.conversation.EaseConversationListFragment
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo
import com.hyphenate.easeui.utils.EaseCommonUtils

class ChatListFragment : EaseConversationListFragment(), EMMessageListener {
    var TAG: String = "ChatListFragment"

    /**
     * Runs from the base class and again from onResume, so the style refresh and listener
     * registration repeat on each resume.
     */
    override fun initData() {
        super.initData()
        val conversationMap = EMClient.getInstance().chatManager().allConversations
        synchronized(conversationMap) {
            val userList: MutableList<String> = ArrayList()
            val keys = conversationMap.keys
            for (key in keys) {
                // Null keys are skipped, so only real conversation ids reach the provider.
                if (key!=null)
                userList.add(key)
            }
            userList.add(EMClient.getInstance().currentUser)
            MyUserProvider.getInstance()?.changeMessageStyle(userList)
        }
        EMClient.getInstance().chatManager().addMessageListener(this)
    }

    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
        val info=conversationListLayout.getItem(position).info as EMConversation
        // System conversations get only the base click handling and are not opened here.
        if (info is EMConversation&&!EaseSystemMsgManager.getInstance().isSystemConversation(info)){
            conversationListLayout.makeConversionRead(position,conversationListLayout.getItem(position))
            val usersList: MutableList<String> = mutableListOf<String>()
            usersList.add(info.conversationId())
            // The lookup is asynchronous. The chat opens only from onSuccess, so an empty result
            // or an error opens nothing.
            EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(usersList.toTypedArray(),object :EMValueCallBack<Map<String,EMUserInfo>>{
                override fun onSuccess(userInfoMap: Map<String, EMUserInfo>?) {
                    userInfoMap?.let {
                        if (userInfoMap.isNotEmpty()){
                            for (entry in userInfoMap.entries) {
                                val userInfo = entry.value
                                val nickname = userInfo?.nickname
                                // Starts ChatActivity once for each entry returned. A request for
                                // a single id, for example "u1", yields one entry and one launch
                                // with u1's nickname, which may be null.
                                ChatActivity.actionStart(mContext,info.conversationId(),EaseCommonUtils.getChatType(info),nickname)
                            }
                        }
                    }
                }

                override fun onError(error: Int, errorMsg: String) {

                }
            })
        }

    }


    /**
     * Logs the info object of each loaded conversation. A null list logs nothing.
     */
    override fun loadDataFinish(data: MutableList<EaseConversationInfo>?) {
        super.loadDataFinish(data)
        data?.forEach {
            Log.d(TAG, "EaseConversationInfo:${it.info}")
        }
    }

    /**
     * Reloads the list first, then restyles the sender of each message plus the current user. If
     * messages is null, changeMessageStyle receives an empty list.
     */
    override fun onMessageReceived(messages: MutableList<EMMessage>?) {
        conversationListLayout.loadDefaultData()
        val userList: MutableList<String> = ArrayList()
        messages?.let {
            it.forEach {

                val event=(it.body as? EMCustomMessageBody)?.event()
                val params=(it.body as? EMCustomMessageBody)?.params
                var key=event+params
                userList.add(it.from)
            }
            userList.add(EMClient.getInstance().currentUser)
        }
        MyUserProvider.getInstance()?.changeMessageStyle(userList)
    }

    /**
     * The remaining message callbacks only log and leave the list untouched.
     */
    override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
        Log.i("chatFragment","onCmdMessageReceived")
    }

    override fun onMessageRead(messages: MutableList<EMMessage>?) {
        Log.i("chatFragment","onMessageRead")
    }

    override fun onMessageDelivered(messages: MutableList<EMMessage>?) {
        Log.i("chatFragment","onMessageDelivered")
    }

    override fun onMessageRecalled(messages: MutableList<EMMessage>?) {
        Log.i("chatFragment","onMessageRecalled")
    }

    /**
     * Calling initData here refreshes conversations and styling whenever the screen returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun onDestroyView() {
        // Unregisters before the base teardown, so no message callback reaches this fragment after
        // its view is gone.
        EMClient.getInstance().chatManager().removeMessageListener(this)
        super.onDestroyView()
    }
}
