/*
 * Shows expert consultation orders as rows, each with a nested list of label-and-value lines built
 * from one ExpertOrderListBean. convert sets the status badge from type, gives the row a fresh
 * ConsultProfileAdapter, and marks its last line to show a chat or an order-detail button, chosen
 * by uiStyle. That button fetches the paying user's nickname through the Hyphenate user info
 * manager before opening ChatActivity, and tapping any line opens OrderDetailActivity. Style 1
 * rows of type 2 show a countdown whose CountDownTimer is stored in a tag on its TextView, so
 * rebinding a recycled view cancels the old timer first.
 */
package com.obvera.expert.home.consult

import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.expert.R
import com.obvera.expert.network.bean.ExpertOrderInfoBean
import com.obvera.expert.network.bean.ExpertOrderListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo

class ConsultAdapter : BaseQuickAdapter<ExpertOrderListBean, BaseViewHolder>(R.layout.adapter_consult_list, null),
    LoadMoreModule {

    /**
     * The most recently started countdown. Each countdown is also kept on its TextView, and starting
     * a new one there cancels the previous one on that view.
     */
    var timer: CountDownTimer? = null

    override fun convert(holder: BaseViewHolder, item: ExpertOrderListBean) {
        val status = holder.getView<TextView>(R.id.tv_status)

        // Only types 2 and 3 restyle the badge; any other type leaves the text, colour and
        // background the view already had.
        when (item.type) {
            2 -> {
                status.text = context.getString(R.string.doing)
                status.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.blue_6
                    )
                )
                status.setBackgroundResource(R.drawable.blue_ellipse_bg)
            }
            3 -> {
                status.text = context.getString(R.string.completed)
                status.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.green_0
                    )
                )
                status.setBackgroundResource(R.drawable.green_ellipse_bg)
            }
        }

        // A new child adapter is built on every bind, so the click listeners below capture this
        // row's item rather than whichever item the recycled view showed before.
        val consultProfileAdapter = ConsultProfileAdapter()
        val rvInfos = holder.getView<RecyclerView>(R.id.rv_infos)
        rvInfos.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvInfos.adapter = consultProfileAdapter

        consultProfileAdapter.addChildClickViewIds(R.id.tv_btn)
        consultProfileAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_btn -> {
                    // The chat opens only when payStatus is not -2; otherwise the tap does
                    // nothing.
                    if (item.payStatus != -2) {
                        val userIds =
                            mutableListOf(item.payUserIM)
                        val userInfoManager = EMClient.getInstance().userInfoManager()
                        userInfoManager.fetchUserInfoByUserId(
                            userIds.toTypedArray(),
                            object : EMValueCallBack<Map<String?, EMUserInfo?>?> {
                                override fun onSuccess(t: Map<String?, EMUserInfo?>?) {
                                    t?.let {
                                        if (it.isNotEmpty()) {
                                            // ChatActivity is started once per entry in the
                                            // returned map, so an empty or null map opens nothing;
                                            // the nickname comes from the entry, and the third
                                            // argument is whether the order's type is 3.
                                            for ((_, value) in it) {
                                                ChatActivity.userChatStart(
                                                    context,
                                                    item.payUserIM,
                                                    item.type == 3,
                                                    value?.nickname
                                                )
                                            }
                                        }
                                    }
                                }

                                override fun onError(error: Int, errorMsg: String) {
                                    // Posting to the view puts the toast on the view's own thread,
                                    // whichever thread the callback runs on.
                                    view.post {
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                    }
                }
            }
        }

        consultProfileAdapter.setOnItemClickListener { adapter, view, position ->
            OrderDetailActivity.start(context, item)
        }

        // Lines are added in a fixed order (person, department, time, amount, income); each is
        // skipped when its field is null, except the amount, which is always present.
        val expertOrderInfoBeans = mutableListOf<ExpertOrderInfoBean>()
        if (item.payUserName != null) {
            when (item.uiStyle) {
                1 -> {
                    // An outTradeNo of "1024" becomes id 1024, while "A1" or a blank value gives
                    // 0, which the child adapter shows as a bare "NO.".
                    if (!item.outTradeNo.isNullOrBlank()) {
                        // For style 1, a non-numeric outTradeNo falls back to an id of 0.
                        val id = item.outTradeNo.toLongOrNull() ?: 0L
                        expertOrderInfoBeans.add(
                            ExpertOrderInfoBean(
                                context.getString(R.string.see_doctor_person) + "：",
                                item.payUserName, id
                            )
                        )
                    } else {
                        expertOrderInfoBeans.add(
                            ExpertOrderInfoBean(
                                context.getString(R.string.see_doctor_person) + "：",
                                item.payUserName, 0
                            )
                        )
                    }
                }
                2 -> {
                    expertOrderInfoBeans.add(
                        ExpertOrderInfoBean(
                            context.getString(R.string.see_doctor_person) + "：",
                            item.payUserName
                        )
                    )
                }
            }
        }

        if (item.department != null) {
            expertOrderInfoBeans.add(
                ExpertOrderInfoBean(
                    context.getString(R.string.see_doctor_position) + "：",
                    item.department
                )
            )
        }
        if (item.createDate != null) {
            expertOrderInfoBeans.add(
                ExpertOrderInfoBean(
                    context.getString(R.string.see_doctor_time) + "：",
                    item.createDate
                )
            )
        }

        // The amount is the payAmount prefixed with the yuan sign, e.g. 50 gives "￥50".
        expertOrderInfoBeans.add(
            ExpertOrderInfoBean(
                context.getString(R.string.see_doctor_money) + "：",
                "￥" + item.payAmount
            )
        )
        if (item.expertAmount != null) {
            expertOrderInfoBeans.add(
                ExpertOrderInfoBean(
                    context.getString(R.string.expert_income) + "：",

                    if (item.expertAmount == null) "￥0.00" else item.expertAmount.toString()
                )
            )
        }

        // The previous timer is cancelled before deciding whether this row needs one, so a
        // recycled view never keeps ticking with another order's time.
        val tvCountDown = holder.getView<TextView>(R.id.tv_consult_time_prompt)
        (tvCountDown.getTag(R.id.tv_consult_time_prompt) as? CountDownTimer)?.cancel()
        when (item.uiStyle) {
            1 -> {
                if (item.type == 2) {
                    holder.setVisible(R.id.tv_consult_time_prompt, true)
                    val tvTimes = holder.getView<TextView>(R.id.tv_consult_time_prompt)
                    val str = context.getString(R.string.consult_time_prompt)
                    // endTime is taken as seconds, so the remaining time is endTime minus the
                    // current time in seconds; an end 90 seconds ahead passes 90.
                    startCountDown(str, item.endTime.toLong() - (System.currentTimeMillis() / 1000), tvTimes)
                }
            }

            2 -> {
                holder.setVisible(R.id.ll_order_prompt, true)
                // An empty outTradeNo, or one holding the literal text "null", shows "NO." with no
                // number.
                if (item.outTradeNo.isNullOrEmpty() || item.outTradeNo == "null")
                    holder.setText(R.id.tv_id, "NO.")
                else
                    holder.setText(
                        R.id.tv_id,
                        "NO." + item.outTradeNo
                    )
            }
        }

        // Only the last line gets a button flag: with four lines, index 3 gets the chat button for
        // style 1 or the order button for style 2.
        for (i in expertOrderInfoBeans.indices) {
            if (i == expertOrderInfoBeans.size - 1) {
                when (item.uiStyle) {
                    1 -> expertOrderInfoBeans[i].isShowChatBtn = true
                    2 -> expertOrderInfoBeans[i].isShowOrderBtn = true
                }
            }
        }

        // setList replaces the child adapter's data with these lines.
        consultProfileAdapter.setList(expertOrderInfoBeans)
    }

    /**
     * 开始倒计时
     */
    fun startCountDown(title: String, starttime: Long, textView: TextView) {
        (textView.getTag(R.id.tv_consult_time_prompt) as? CountDownTimer)?.cancel()
        // The seconds are turned into milliseconds with one tick per second, e.g. 90 becomes 90000
        // ms. Each tick writes the title followed by the remaining whole seconds as formatted by
        // CalendarUtils.secondToTime. onFinish does nothing, so the text stays at the last tick.
        timer = object : CountDownTimer(starttime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                textView.text = title + CalendarUtils.secondToTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {

            }
        }.start()
        // The timer is kept both in the field and in the view's tag; the tag is what lets the next
        // bind or call cancel it.
        textView.setTag(R.id.tv_consult_time_prompt, timer)
    }
}
