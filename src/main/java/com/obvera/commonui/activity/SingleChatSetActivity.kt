/*
 * Shows the details screen for one chat: the peer's avatar and nickname, plus rows to open a
 * profile, search records and clear history. init reads the "im" and "expertId" extras. initData
 * splits im on commas and fetches user info from the chat SDK, and the callback posts view updates
 * to the UI thread. The main row posts a CommonEvent carrying expertId on the bus. The search row
 * opens SearchRecordsActivity with the same im, and the clear row deletes the conversation after
 * the user confirms.
 */
package com.obvera.commonui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.obvera.commonui.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo
import kotlinx.android.synthetic.main.activity_single_chat_set.*

class SingleChatSetActivity : BaseActivity() {

    companion object {
        private const val TAG = "SingleChatSetActivity"

        fun start(context: Context, im: String?, expertId: String?) {
            val intent = Intent(context, SingleChatSetActivity::class.java)
            intent.putExtra("im", im)
            intent.putExtra("expertId", expertId)
            context.startActivity(intent)
        }
    }

    var im: String = ""

    var expertId: String = ""
    override fun setLayoutViewId(): Int {
        return R.layout.activity_single_chat_set
    }

    override fun init() {
        im = intent.getStringExtra("im") ?: ""
        expertId = intent.getStringExtra("expertId") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.chat_detail)

    }

    override fun initData() {

        // Splitting on commas gives one id per element, so "a,b" becomes ["a", "b"].
        val ids: Array<String> = im.split(",").toTypedArray()

        EMClient.getInstance().userInfoManager()
            .fetchUserInfoByUserId(ids, object : EMValueCallBack<Map<String, EMUserInfo>> {
                // An empty or null map returns early and leaves the views untouched.
                override fun onSuccess(map: Map<String, EMUserInfo>?) {
                    //需要在主线程中处理获取数据成功的结果
                    if (map == null || map.isEmpty()) return

                    //遍历取出一键多查的结果
                    for (info in map.entries) {
                        val userNickname = info?.value?.nickname
                        val avatarUrl = info?.value?.avatarUrl

                        val options = RequestOptions()
                            .circleCrop()
                            .placeholder(R.drawable.ease_default_avatar)
                            .error(R.drawable.ease_default_avatar)

                        runOnUiThread(Runnable {
                            // A null URL is passed as an empty string, and the options shape the
                            // image into a circle and fall back to ease_default_avatar while
                            // loading or on error.
                            Glide.with(this@SingleChatSetActivity)
                                .load(avatarUrl ?: "")
                                .apply(options)
                                .into(avatar)

                            tv_title.text = userNickname

                        })

                    }
                }

                // Errors are ignored, so the views keep their layout defaults.
                override fun onError(error: Int, errorMsg: String) {
                }
            });

    }

    override fun initListener() {
        main_cl.setOnClickListener {
            //进入专家主页
            BusUtils.post(CommonEvent(26, expertId))
        }
        search_cl.setOnClickListener {
            SearchRecordsActivity.start(this, im)
        }
        clear_cl.setOnClickListener {
            //删除与此人的聊天记录
            val dialog = PromptDialog(this)
            // Shows the cancel button so the user can back out without deleting anything.
            dialog.isShowCancel(true)
            dialog.setContent(getString(R.string.confirm_clean_records_prompt))
            dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    // The true argument also removes the stored messages. The toast appears only
                    // when the SDK reports success.
                    if (EMClient.getInstance().chatManager().deleteConversation(im, true)) {
                        Kit.showToast(getString(R.string.records_clear_prompt))
                    }
                }

                override fun onCancel() {

                }
            })
            dialog.show()
        }
    }
}
