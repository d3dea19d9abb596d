/*
 * Shows the details of one consultation order and lets the expert act on it. The order comes
 * either as a bean in the intent or as an id. A non-blank id is fetched through HomeViewModel, and
 * the observer in initSubscribe stores the result and calls loadDataByBean; otherwise
 * loadDataByBean uses the intent bean directly. loadDataByBean builds the info rows and sets the
 * status texts, button bar and countdown from payStatus and type. The click listeners choose their
 * action by comparing each button's current label with string resources, so the labels set in
 * loadDataByBean decide what a click does.
 */
package com.obvera.expert.home.consult

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvera.commonui.activity.ChatActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.expert.R
import com.obvera.expert.data.ExpertViewModelFactory
import com.obvera.expert.home.viewmodel.ExpertViewModel
import com.obvera.expert.home.viewmodel.HomeViewModel
import com.obvera.expert.network.bean.ExpertOrderInfoBean
import com.obvera.expert.network.bean.ExpertOrderListBean
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo
import kotlinx.android.synthetic.main.activity_order_detail.*

/*
 * 订单详情
 * */
class OrderDetailActivity : BaseActivity() {
    //viewModel
    private val expertViewModel by lazy {
        // Both view models are built with the same factory and scoped to this activity, so they
        // survive configuration changes together with it.
        ViewModelProvider(this, ExpertViewModelFactory(this))
            .get(ExpertViewModel::class.java)
    }

    private val homeViewModel by lazy {
        ViewModelProvider(this, ExpertViewModelFactory(this))
            .get(HomeViewModel::class.java)
    }

    // Holds the intent bean after init, and is replaced by the fetched order when the id path is
    // used.
    var bean: ExpertOrderListBean? = null
    var adapter: ExpertOrderInfoAdapter? = null
    // Rows handed to the adapter; loadDataByBean only appends to it.
    var list = arrayListOf<ExpertOrderInfoBean>()
    // A non-blank value makes initData load the order from the network instead of using the bean.
    var id = ""
    // Holds the single running countdown, so it can be cancelled before it is replaced and again
    // in onDestroy.
    private var countDownTimer: CountDownTimer? = null

    companion object {
        /**
         * Set in initView and cleared in onDestroy only while it still points to the destroyed
         * screen, so a newer screen's reference is not wiped.
         */
        var instance: OrderDetailActivity? = null

        // 打开订单页面
        fun start(
            context: Context,
            dataBean: ExpertOrderListBean = ExpertOrderListBean(),
            id: String = ""
        ) {
            // Both extras are always written, so init can read them back; with the defaults, the
            // id is blank and the empty bean is used.
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("dataBean", dataBean)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun init() {
        // The !! on the id throws if the extra is absent, so this screen must be opened through
        // start, which always puts it.
        bean = intent.getSerializableExtra("dataBean") as ExpertOrderListBean?
        id = intent.getStringExtra("id")!!
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView() {
        instance = this
        //设置视图为亮色还是暗色
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.order_detail)

        // Rows are laid out in a single vertical column.
        rv_infos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ExpertOrderInfoAdapter()
        rv_infos.adapter = adapter
    }

    override fun initData() {
        if (id.isNotBlank()) {
            // The id must be numeric: parseInt throws NumberFormatException otherwise. The result
            // arrives later through listConsultPayToExpertByIdResult.
            homeViewModel.listConsultPayToExpertById(Integer.parseInt(id))
        } else {
            loadDataByBean()
        }
    }

    // Does nothing when bean is null. Optional fields add a row only when non-null, so the row
    // count varies with the order.
    fun loadDataByBean() {
        bean?.let {
            it.outTradeNo?.let {
                val bean =
                    ExpertOrderInfoBean("200", getString(R.string.order_id), it)
                list.add(bean)
            }

            it.payUserName?.let {
                val bean =
                    ExpertOrderInfoBean("200", getString(R.string.see_doctor_person), it)
                list.add(bean)
            }

            // The gender row is added for every bean: gender 1 shows male and any other value,
            // including unset, shows female.
            val bean =
                ExpertOrderInfoBean(
                    "200",
                    getString(R.string.gender),
                    if (it.gender == 1) getString(R.string.male) else getString(R.string.female)
                )
            list.add(bean)

            it.department?.let {
                val bean =
                    ExpertOrderInfoBean("200", getString(R.string.see_doctor_position), it)
                list.add(bean)
            }

            it.createDate?.let {
                val bean =
                    ExpertOrderInfoBean("200", getString(R.string.see_doctor_time), it)
                list.add(bean)
            }

            // payAmount is shown as is, while a null expertAmount is shown as ￥0.00.
            list.add(ExpertOrderInfoBean("200", getString(R.string.see_doctor_money), "￥${it.payAmount}"))

            list.add(
                ExpertOrderInfoBean(
                    "200",
                    getString(R.string.expert_income),
                    if (it.expertAmount == null) "￥0.00" else "￥${it.expertAmount}"
                )
            )

            // The adapter gets the list only after all rows are added.
            adapter?.setList(list)

            //状态说明
            when (it.payStatus) {
                -2 -> {
                    tv_order_type.text = getString(R.string.canceled)
                    //取消订单
                    tv_order_type_prompt.visibility = View.GONE
                    //没有咨询时间
                    ll_time.visibility = View.GONE
                }
                -1 -> {
                    tv_order_type.text = getString(R.string.return_pay)
                    tv_order_type_prompt.visibility = View.GONE
                    //没有咨询时间
                    ll_time.visibility = View.GONE
                }
                // Unpaid: a positive payAmount means the order is waiting for payment and gets the
                // cancel and pay buttons; zero or less is treated as a free consultation with a
                // countdown.
                0 -> {
                    //显示按钮栏
                    ll_btn.visibility = View.VISIBLE
                    //付费咨询
                    if (it.payAmount > 0) {
                        iv_result.setImageResource(R.drawable.clock_white)
                        tv_order_type.text = getString(R.string.wait_pay)
                        tv_order_type_prompt.text = getString(R.string.wait_pay_prompt)
                        //按钮
                        btn_1.text = getString(R.string.cancel_order)
                        btn_1.setTextColor(ContextCompat.getColor(this, R.color.main_color))
                        btn_1.setBackgroundResource(R.drawable.register_btn_bg)
                        btn_2.text = getString(R.string.go_pay)
                        //没有咨询时间
                        ll_time.visibility = View.GONE
                    } else {
                        //免费咨询
                        tv_order_type.text = getString(R.string.free_ask)
                        tv_order_type_prompt.text = getString(R.string.free_expert_prompt)
                        //剩余咨询时间
                        tv_time_title.text = getString(R.string.ask_surplus_time)
                        //倒计时
                        this.bean?.let {
                            // endTime is in seconds, so it is compared with the current time in
                            // seconds; for example, an endTime 90 seconds from now starts a
                            // 90-second countdown.
                            it.endTime?.let { endTime ->
                                startCountDown(endTime.toLong() - System.currentTimeMillis() / 1000)
                            }
                        }
                    }
                }
                // Paid: the labels extend_time and end_order route the clicks in initListener to
                // extending and ending the consultation.
                1 -> {
                    //已支付
                    tv_order_type.text = getString(R.string.payed)
                    tv_order_type_prompt.text = getString(R.string.payed_prompt)
                    //显示按钮栏
                    ll_btn.visibility = View.VISIBLE
                    //根据条件进行显示配置
                    btn_1.text = getString(R.string.extend_time)
                    btn_2.text = getString(R.string.end_order)
                    //剩余咨询时间
                    tv_time_title.text = getString(R.string.ask_surplus_time)
                    //倒计时
                    this.bean?.let {
                        it.endTime?.let { endTime ->
                            startCountDown(endTime.toLong() - System.currentTimeMillis() / 1000)
                        }
                    }
                }

            }
            //已完成
            if (it.type == 3) {
                // This check runs after the payStatus branch, so a type of 3 overrides the status
                // texts and the button bar set there.
                tv_order_type.text = getString(R.string.completed)
                tv_order_type_prompt.text = getString(R.string.completed_prompt)
                //咨询时长
                tv_order_type_prompt.visibility = View.VISIBLE
                ll_time.visibility = View.VISIBLE
                tv_time_title.text = getString(R.string.order_use_time)
                // Both endTime and startTime must be non-null or the !! throws; for example, start
                // 1000 and end 4600 pass 3600 seconds to secondToTime.
                if (this.bean != null)
                    tv_use_time.text =
                        CalendarUtils.secondToTime(this.bean!!.endTime!!.toLong() - this.bean!!.startTime!!.toLong())
                //隐藏按钮栏
                ll_btn.visibility = View.GONE
            }
        }
    }

    override fun initListener() {
        // Any label other than the two checked here makes a click do nothing.
        btn_1.setOnClickListener {
            val tv = btn_1.text
            if (tv == getString(R.string.cancel_order)) { //撤销订单
                bean?.let {
                    expertViewModel.deleteConsultPay(it.recordId)
                }
            } else if (tv == getString(R.string.extend_time)) { //延长咨询
                // The identity stored as "3" extends the consultation with the paying user's IM
                // id; any other identity uses the expert's IM id.
                if (SpUtils.getStringNotSp("current_identity") == "3") {
                    bean?.let {
                        expertViewModel.addConsultPayTime(it.payUserIM, 60)
                    }
                } else {
                    bean?.let {
                        expertViewModel.addConsultPayTime(it.expertIM, 60)
                    }
                }

            }
        }

        btn_2.setOnClickListener {
            val tv = btn_2.text
            // Pressing pay only closes this screen, and only when an order is loaded.
            if (tv == getString(R.string.go_pay)) { //立即付款
                if (bean != null) {
                    finish()
                }
            } else if (tv == getString(R.string.end_order)) { //结束咨询 跳转聊天页面
                bean?.let { it ->
                    val ids = arrayListOf<String>()
                    ids.add(it.payUserIM)

                    // The paying user's profile is fetched to get a nickname for the chat title
                    // before the chat screen is opened.
                    EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(
                        ids.toTypedArray(),
                        object : EMValueCallBack<Map<String?, EMUserInfo?>?> {
                            override fun onSuccess(value: Map<String?, EMUserInfo?>?) {
                                // A null or empty result leaves the screen as it is, with no
                                // message.
                                if (value == null || value.isEmpty()) {
                                    return
                                }
                                // For each returned entry, this screen is closed and the chat with
                                // payUserIM is opened; the nickname may be null. The third
                                // argument is true when the order type is 3.
                                for ((_, userInfo) in value) {
                                    val doctorName = userInfo?.nickname
                                    finish()
                                    //用户端，结束订单， 专家端结束咨询
                                    ChatActivity.userChatStart(
                                        this@OrderDetailActivity,
                                        it.payUserIM,
                                        it.type == 3,
                                        doctorName,
                                        true
                                    )
                                }
                            }

                            // Errors are shown with runOnUiThread, because a Toast must be created
                            // on the main thread.
                            override fun onError(error: Int, errorMsg: String) {
                                runOnUiThread {
                                    Toast.makeText(this@OrderDetailActivity, errorMsg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                }
            }
        }
    }

    override fun initSubscribe() {
        // A null result or a null success message is ignored. Otherwise a toast is shown and the
        // screen closes, and any exception from that is only printed.
        expertViewModel.deleteConsultPayResult.observe(this) {
            if(it ==null) return@observe
            it.error
            val res = it.success
            if (res == null) {
                return@observe
            }
            try {
                Kit.showSuccessToast(res)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Same handling as cancellation: a toast on success, then the screen closes, so a reopened
        // screen shows the extended time.
        expertViewModel.addConsultPayTimeResult.observe(this) {
            if(it ==null) return@observe
            it.error
            val res = it.success
            if (res == null) {
                return@observe
            }
            try {
                Kit.showSuccessToast(res)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Same handling for ending a consultation: a toast on success, then the screen closes.
        expertViewModel.endConsultPayResult.observe(this) {
            if(it ==null) return@observe
            it.error
            val res = it.success
            if (res == null) {
                return@observe
            }
            try {
                Kit.showSuccessToast(res)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A fetched order replaces bean before loadDataByBean runs, so the rows and the status
        // texts come from the server copy.
        homeViewModel.listConsultPayToExpertByIdResult.observe(this@OrderDetailActivity) {
            if(it ==null) return@observe
            it.error
            val res = it.success
            if (res != null) {
                bean = res
                loadDataByBean()
            }
        }


    }

    /*倒计时*/
    private fun startCountDown(starttime: Long) {
        // starttime is in seconds and is converted to milliseconds, with a tick each second. For
        // example, 90 gives a 90000 ms timer whose ticks show the remaining whole seconds.
        val cdt = object : CountDownTimer(starttime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_use_time.text = CalendarUtils.secondToTime(millisUntilFinished / 1000)
            }

            // Nothing happens when the time runs out; the last value shown stays.
            override fun onFinish() {}
        }
        // Any earlier timer is cancelled first, so two timers never write to tv_use_time at the
        // same time.
        countDownTimer?.cancel()
        countDownTimer = cdt
        cdt.start()
    }

    override fun onDestroy() {
        // The timer is cancelled so its ticks do not touch the views after the activity is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        if (instance == this) {
            instance = null
        }
        super.onDestroy()
    }

}
