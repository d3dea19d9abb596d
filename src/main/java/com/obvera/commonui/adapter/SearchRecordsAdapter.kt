package com.obvera.commonui.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvera.commonui.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseDateUtils
import com.hyphenate.easeui.utils.EaseEditTextUtils
import com.hyphenate.easeui.utils.EaseSmileUtils
import java.util.Date

/**
 * mActivity is used only to post the user-info result back to the UI thread.
 */
class SearchRecordsAdapter(val mContext: Context,val mActivity: Activity):
BaseQuickAdapter<EMMessage,BaseViewHolder>(R.layout.adapter_search_records,null),LoadMoreModule{
    private var keyword: String? = null

    /**
     * The keyword applies to rows bound after this call. Null is passed as-is to the highlight
     * helpers.
     */
    fun setKeyword(key:String?){
        this.keyword=key
    }

    override fun convert(holder: BaseViewHolder, item: EMMessage) {
        //异步获取当前会话的昵称、头像
        var username:String
        val chatType: EMMessage.ChatType = item.chatType
        holder.setText(R.id.time, EaseDateUtils.getTimestampString(mContext, Date(item.msgTime)))
        val name = holder.getView<TextView>(R.id.name)
        val msgState = holder.getView<ImageView>(R.id.msg_state)
        val avatar = holder.getView<ImageView>(R.id.avatar)
        val message = holder.getView<TextView>(R.id.message)
        // Group chats and chat rooms show the sender. One-to-one chats show the other party: the
        // recipient for sent messages and the sender for received ones.
        if(chatType == EMMessage.ChatType.GroupChat || chatType == EMMessage.ChatType.ChatRoom) {
            username = item.from
            name.text = username
        }else{
            if(item.direct() == EMMessage.Direct.SEND){
                username = item.to
                name.text = username
            } else{
                username = item.from
                name.text = username
            }
        }

        // The lookup ID is read back from the label just set. The fetch is asynchronous, so the
        // row first shows the raw ID.
        name.tag = username
        val list:MutableList<String> = ArrayList()
        list.add(name.text.toString())
        EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(list.toTypedArray(),object:
            EMValueCallBack<Map<String,EMUserInfo?>>{
            // The callback may arrive off the main thread, so view changes are posted to the UI
            // thread. Entries without a user ID are skipped.
            override fun onSuccess(userInfos: Map<String, EMUserInfo?>?) {
                if (userInfos != null && !userInfos.isEmpty()) {
                    for ((_, value) in userInfos) {
                        val userId=value?.userId
                        val nickname=value?.nickname
                        val userAvator=value?.avatarUrl
                        Log.i("对方用户ID","$userId")
                        Log.i("对方用户昵称","$nickname")
                        Log.i("对方用户头像","$userAvator")
                        userId?.apply {
                            mActivity.runOnUiThread(object: Runnable {
                                override fun run() {
                                    // A recycled row now shows another message; it keeps its own.
                                    if (name.tag != username) return
                                    // The nickname replaces the ID. An empty avatar URL loads the
                                    // default avatar, which is also the placeholder and error
                                    // image.
                                    name.text=nickname
                                    val options = RequestOptions().circleCrop()
                                    options.placeholder(R.drawable.ease_default_avatar)
                                    options.error(R.drawable.ease_default_avatar)
                                    Glide.with(mContext).load(if(TextUtils.isEmpty(userAvator))
                                        R.drawable.ease_default_avatar else userAvator).apply(options).into(avatar)
                                }
                            })

                        }
                    }
                }
            }

            // A failed lookup leaves the ID and the current avatar as they are.
            override fun onError(error: Int, errorMsg: String) {

            }
        })


        // The failure marker is shown only for sent messages whose status is FAIL.
        if(item.direct() == EMMessage.Direct.SEND && item.status() == EMMessage.Status.FAIL) {
            msgState.visibility = View.VISIBLE
        } else {
            msgState.visibility = View.GONE
        }
        // show message content
        val messageStr = EaseSmileUtils.getSmiledText(mContext, EaseCommonUtils.getMessageDigest(item, mContext))
            .toString()

        // highlight keyword
        message.post(Runnable {
            // get message digest by keyword
            val digest = EaseEditTextUtils.ellipsizeString(message, messageStr, keyword, message.width)

            // highlight keyword
            val span = EaseEditTextUtils.highLightKeyword(mContext, digest, keyword)
            // This runs inside post so that message.width is measured before the digest is
            // ellipsized. A null span falls back to the full, unshortened text.
            if(span != null) {
                message.text = span
            } else {
                message.text = messageStr
            }
        })
    }
}
