/*
 * Binds each expert-consultation order card: the expert's name, job, location and round avatar, a
 * coloured status badge, and a nested list of detail rows drawn by ExpertOrderInfoAdapter. convert
 * first works out two locals from the pay status, the button title and rvIsGone. It then builds
 * the detail rows and puts the action button on one of them. Tapping that button looks up the
 * expert's chat profile and opens a chat, and tapping any detail row opens the order detail
 * screen. A new inner adapter and new listeners are made on every bind, so each one captures the
 * item currently bound.
 */
package com.obvera.parent.home.expert

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonui.activity.ChatActivity
import com.obvera.parent.R
import com.obvera.parent.network.bean.ExpertOrderInfoBean
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo

class ExpertOrderListAdapter : BaseQuickAdapter<ExpertOrderListBean, BaseViewHolder>(R.layout.adapter_order_list),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExpertOrderListBean) {
        // Defaults to the consult-detail title; only a cancelled order (payStatus -2) switches it
        // to delete.
        var rvBtnTitle: String = context.getString(R.string.consult_detail)
        // Stays false only for payStatus 0 with a positive payAmount. Every other status branch
        // sets it to true.
        var rvIsGone = false
        holder.setText(R.id.tv_expert_name, item.name ?: "")
            .setText(R.id.tv_major, item.job ?: "")
        // The company line is filled only when province, city and department are all non-null. The
        // three parts are joined with no separator.
        if (item.province != null && item.city != null && item.department != null) {
            holder.setText(R.id.tv_company, "${item.province}${item.city}${item.department}" ?: "")
        }
        val imgHead = holder.getView<ImageView>(R.id.iv_head)
        val options1: RequestOptions =
            RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
        Glide.with(context)
            .load(item.headUrl ?: "")
            .apply(options1)
            .into(imgHead)
        val rvPayType = holder.getView<TextView>(R.id.tv_pay_type)
        // The badge's text, colour and background follow payStatus: -2 uses canceled, -1 uses
        // return_pay, 0 uses wait_pay or pay_free depending on payAmount, and 1 uses payed. Any
        // other value leaves the badge as it is and only sets rvIsGone.
        when (item.payStatus) {
            -2 -> {
                rvPayType.text = context.getString(R.string.canceled)
                rvPayType.setTextColor(ContextCompat.getColor(context, R.color.pink_d))
                rvPayType.setBackgroundResource(R.drawable.rectangle_pink_bg)
                rvBtnTitle = context.getString(R.string.delete)
                rvIsGone = true
            }
            -1 -> {
                rvPayType.text = context.getString(R.string.return_pay)
                rvPayType.setTextColor(ContextCompat.getColor(context, R.color.pink_d))
                rvPayType.setBackgroundResource(R.drawable.rectangle_pink_bg)
                rvIsGone = true
            }
            0 -> {
                if (item.payAmount > 0) {
                    rvPayType.text = context.getString(R.string.wait_pay)
                } else {
                    rvPayType.text = context.getString(R.string.pay_free)
                    rvIsGone = true
                }
                rvPayType.setTextColor(ContextCompat.getColor(context, R.color.blue_6))
                rvPayType.setBackgroundResource(R.drawable.rectangle_blue_bg)
            }
            1 -> {
                rvPayType.text = context.getString(R.string.payed)
                rvPayType.setTextColor(ContextCompat.getColor(context, R.color.green_2))
                rvPayType.setBackgroundResource(R.drawable.rectangle_green_bg)
                rvIsGone = true
            }
            else -> rvIsGone = true
        }
        //如果后台返回是完成
        if (item.type == 3) {
            // A type of 3 overrides whatever badge payStatus chose, so the completed badge wins
            // over any payment state.
            rvPayType.text = context.getString(R.string.completed)
            rvPayType.setTextColor(ContextCompat.getColor(context, R.color.orange_f))
            rvPayType.setBackgroundResource(R.drawable.rectangle_yellow_bg)
        }

        val adapter = ExpertOrderInfoAdapter()
        holder.getView<RecyclerView>(R.id.rv_infos)
            .apply {
                layoutManager = LinearLayoutManager(this@ExpertOrderListAdapter.context)
                this.adapter = adapter
            }
        // Child clicks fire only for ids registered here, so the button listener below depends on
        // this call.
        adapter.addChildClickViewIds(R.id.btn_confirm)
        adapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.btn_confirm -> {
                    // Only orders that are not cancelled open a chat. The profile lookup takes the
                    // expert's IM id as a one-element array.
                    if (item.payStatus != -2) {
                        val names: MutableList<String> = ArrayList()
                        names.add(item.expertIM)
                        EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(names.toTypedArray(),
                            object : EMValueCallBack<Map<String, EMUserInfo>> {
                                override fun onSuccess(infos: Map<String, EMUserInfo>?) {
                                        if (infos != null && !infos.isEmpty()) {
                                            // A chat is started for each returned entry, which is
                                            // at most one for the single requested id. The
                                            // completed state is passed as type == 3. The evaluate
                                            // id is parsed to Int, with -1 when it is null or
                                            // empty, so any other value must be numeric or toInt
                                            // throws.
                                            for (o in infos.entries) {
                                                val user = o.value
                                                ChatActivity.userChatStart(
                                                    context,
                                                    item.expertIM,
                                                    item.type == 3,
                                                    user?.nickname,
                                                    null,
                                                    null,
                                                    if(item.evaluateId != null && item.evaluateId != ""){item.evaluateId!!.toInt()}else{-1}
                                                )
                                            }
                                        }
                                    }

                                override fun onError(error: Int, errorMsg: String) {
                                    // Posting to the view runs the toast on the UI thread,
                                    // whichever thread the SDK calls back on.
                                    view.post {
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                    }
                }
            }
        }
        // A tap on any detail row opens the detail screen for the whole order, not for the tapped
        // row.
        adapter.setOnItemClickListener { _, _, _ ->
            OrderDetailActivity.start(context, item)
        }
        // Rows are added only for non-null fields, in this order: order id, patient name,
        // department, time, then the amount row.
        val data = mutableListOf<ExpertOrderInfoBean>()
        if (item.outTradeNo != null) {
            data.add(
                ExpertOrderInfoBean(
                    "${context.getString(R.string.order_id)}：",
                    item.outTradeNo
                )
            )
        }
        if (item.payUserName != null) {
            data.add(
                ExpertOrderInfoBean(
                    "${context.getString(R.string.see_doctor_person_name)}：",
                    item.payUserName
                )
            )
        }
        if (item.department != null) {
            data.add(
                ExpertOrderInfoBean(
                    "${context.getString(R.string.see_doctor_position)}：",
                    item.department
                )
            )
        }
        if (item.createDate != null) {
            data.add(
                ExpertOrderInfoBean(
                    "${context.getString(R.string.see_doctor_time)}：",
                    item.createDate
                )
            )
        }
        if (item.isShowMoney) {
            data.add(
                ExpertOrderInfoBean(
                    "${context.getString(R.string.see_doctor_money)}：",
                    "￥${item.payAmount}"
                )
            )
        } else {
            // When amounts are hidden, an empty row takes the amount row's place. This keeps data
            // non-empty, so data.last() below cannot throw even when every earlier field was null.
            data.add(
                ExpertOrderInfoBean(
                    "",
                    ""
                )
            )
        }
        // With no expert income, the button goes on the last row (the amount row or the empty row)
        // and is shown whatever rvIsGone says. Otherwise a new income row, or an empty row when
        // money is hidden, carries rvIsGone and rvBtnTitle.
        if (item.expertAmount == null) {
            data.last().showBtn = true
            data.last().btnTitle = rvBtnTitle
        } else {
            if (item.isShowMoney) {
                data.add(
                    ExpertOrderInfoBean(
                        "${context.getString(R.string.expert_income)}：",
                        if (item.expertAmount == null) "￥0.00" else item.expertAmount.toString(),
                        rvIsGone,
                        rvBtnTitle
                    )
                )
            } else {
                data.add(
                    ExpertOrderInfoBean(
                        "",
                        "",
                        rvIsGone,
                        rvBtnTitle
                    )
                )
            }
        }
        // setList replaces the inner adapter's rows. The button and bold styling are then applied
        // by that adapter's convert.
        adapter.setList(data)
    }

}
