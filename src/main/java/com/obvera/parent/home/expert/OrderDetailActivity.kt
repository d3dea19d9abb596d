/*
 * Shows one expert consultation order as label/value rows plus a status header, two action buttons
 * and a time line. The order arrives either as a serialized bean or as an id. initData chooses the
 * path, and a non-blank id triggers a fetch whose observer stores the returned bean and calls
 * loadDataByBean, where both paths meet. loadDataByBean writes the button labels, and the click
 * listeners pick their action by comparing those labels to string resources, so the rendered
 * status decides what each tap does. The cancel, extend and end actions each finish in an observer
 * that shows the success toast and closes the screen.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.ExpertOrderInfoBean
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.obvera.parent.pay.CommonPayActivity
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity() {

    companion object {

        private const val TAG = "OrderDetailActivity"

        /**
         * Set in initView; onDestroy clears it only while it still points at the activity being
         * destroyed, so an older instance cannot null out a newer one.
         */
        var instance: OrderDetailActivity? = null

        /**
         * Both extras are always put; the default blank id makes initData render the passed bean,
         * while a non-blank id makes it fetch the order and ignore the bean.
         */
        fun start(context: Context, dataBean: ExpertOrderListBean = ExpertOrderListBean(),id: String = "") {
            val intent = Intent(context, OrderDetailActivity::class.java)
                .putExtra("dataBean", dataBean)
                .putExtra("id", id)
            context.startActivity(intent)
        }

    }

    // Both view models are scoped to this activity through the same factory and are created on
    // first use, in initData or initSubscribe.
    private val homeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(HomeViewModel::class.java)
    }

    private val mineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java)
    }

    var adapter : ExpertOrderInfoAdapter?= null
    // loadDataByBean appends to this list without clearing it, so each call adds its rows after
    // any already present.
    var list = arrayListOf<ExpertOrderInfoBean>()

    var bean: ExpertOrderListBean?= null
    var id : String = ""

    private var countDownTimer: CountDownTimer? = null

    override fun init() {
        // The nullable cast leaves bean null when the extra is absent, and loadDataByBean then
        // renders nothing.
        bean = intent.getSerializableExtra("dataBean") as ExpertOrderListBean?
        id = intent.getStringExtra("id")
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView() {
        instance = this

        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.order_detail)
        rv_infos.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ExpertOrderInfoAdapter()
        rv_infos.adapter = adapter
    }

    override fun initData() {
        // The id must be a decimal integer string, because toInt throws on anything else.
        if(id.isNotBlank()){
            homeViewModel.listConsultPayToParentById(id.toInt())
        }else{
            loadDataByBean()
        }
    }

    override fun initListener() {
        btn_1.setOnClickListener {
            val text = btn_1.text
            // The action depends on the label loadDataByBean set, so changing a label string there
            // also changes which branch runs here.
            if(text == getString(R.string.cancel_order)){//取消订单
                bean?.let {
                    homeViewModel.deleteConsultPay(it.recordId)
                }
            }else if(text == getString(R.string.extend_time)){//追加时间
                bean?.let {
                    // Uses the order's expertIM and the fixed amount 60.
                    homeViewModel.addConsultPayTime(it.expertIM,60)
                }
            }
        }
        btn_2.setOnClickListener {
            val text = btn_2.text
            if(text == getString(R.string.go_pay)){//去支付
                bean?.let {
                    // This screen is finished before the payment screen starts, so it is not left
                    // on the back stack; the payment call gets type 2 and the order's id, trade
                    // number and amount.
                    finish()
                    CommonPayActivity.start(this, 2, it.id,it.outTradeNo,it.payAmount)
                }
            }else if(text == getString(R.string.end_order)) {//结束订单

                try{
                    bean?.let {
                        mineViewModel.endConsultPay(it.expertIM)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    override fun initSubscribe() {
        // Null values are skipped, and only a non-null success message shows the toast and closes
        // the screen; otherwise the screen stays open.
        homeViewModel.deleteConsultPayResult.observe(this) {
            it ?: return@observe
            it.success?.let { success ->
                try {
                    Kit.showSuccessToast(success)
                    finish()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        homeViewModel.addConsultPayTimeResult.observe(this) {
            it ?: return@observe
            it.success?.let { success ->
                try {
                    Kit.showSuccessToast(success)
                    finish()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        mineViewModel.endConsultPayResult.observe(this) {
            it ?: return@observe
            it.success?.let { success ->
                try {
                    Kit.showSuccessToast(success)
                    finish()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        // A null success leaves bean unchanged and the screen unrendered.
        homeViewModel.listConsultPayToParentByIdResult.observe(this){
            it ?: return@observe
            if (it.success != null) {
                bean = it.success
                loadDataByBean()
            }
        }
    }

    // Order id, patient name, department and creation date rows appear only when non-null, while
    // gender, amount and income rows always appear. A gender of 1 shows male and any other value
    // shows female. Income falls back to ￥0.00 when null, otherwise uses toString, so 12.5 shows
    // as ￥12.5.
    fun loadDataByBean() {
        bean?.let {
            it.outTradeNo?.let {
                list.add(ExpertOrderInfoBean("200", getString(R.string.order_id), it))
            }
            it.payUserName?.let {
                list.add(ExpertOrderInfoBean("200", getString(R.string.see_doctor_person), it))
            }
            val gender = it.gender
            list.add(ExpertOrderInfoBean("200", getString(R.string.gender), if (gender == 1) getString(R.string.male) else getString(R.string.female)))
            it.department?.let {
                list.add(ExpertOrderInfoBean("200", getString(R.string.see_doctor_position), it))
            }
            it.createDate?.let {
                list.add(ExpertOrderInfoBean("200", getString(R.string.see_doctor_time), it))
            }
            list.add(ExpertOrderInfoBean("200", getString(R.string.see_doctor_money), "￥${it.payAmount}"))
            list.add(ExpertOrderInfoBean("200", getString(R.string.expert_income), if(it.expertAmount == null) "￥0.00" else "￥${it.expertAmount.toString()}"))

            adapter?.setList(list)

            // -2 and -1 hide the prompt and time; 0 with a positive amount offers cancel and pay;
            // 0 with an amount of zero or less is a free question with a countdown; 1 offers
            // extend and end with a countdown. Other values leave the layout's defaults.
            when(it.payStatus){
                -2 ->{ //已取消
                    tv_order_type.text = getString(R.string.canceled)
                    tv_order_type_prompt.visibility = View.GONE
                    ll_time.visibility = View.GONE
                }
                -1 ->{ //已退款
                    tv_order_type.text = getString(R.string.return_pay)
                    tv_order_type_prompt.visibility = View.GONE
                    ll_time.visibility = View.GONE
                }
                0 ->{
                    ll_btn.visibility = View.VISIBLE
                    if(it.payAmount > 0){
                        iv_result.setImageResource(R.drawable.clock_white)
                        tv_order_type.text = getString(R.string.wait_pay)
                        tv_order_type_prompt.text = getString(R.string.wait_pay_prompt)
                        btn_1.text = getString(R.string.cancel_order)
                        btn_1.setTextColor(ContextCompat.getColor(this,R.color.main_color))
                        btn_1.setBackgroundResource(R.drawable.register_btn_bg)
                        btn_2.text = getString(R.string.go_pay)
                        ll_time.visibility = View.GONE

                    }else{
                        //免费问答
                        tv_order_type.text = getString(R.string.free_ask)
                        tv_order_type_prompt.text = getString(R.string.free_expert_prompt)
                        tv_time_title.text = getString(R.string.ask_surplus_time)
                        bean?.let {
                            it.endTime?.let {
                                // endTime is compared in epoch seconds, so an endTime 1000 s past
                                // now starts a 1000 s countdown, and a past endTime gives a
                                // negative value.
                                startCountDown(it.toLong() - System.currentTimeMillis() / 1000)
                            }
                        }
                    }

                }
                1 ->{
                    tv_order_type.text = getString(R.string.payed)
                    tv_order_type_prompt.text = getString(R.string.payed_prompt)
                    ll_btn.visibility = View.VISIBLE
                    btn_1.text = getString(R.string.extend_time)
                    btn_2.text = getString(R.string.end_order)
                    tv_time_title.text = getString(R.string.ask_surplus_time)
                    bean?.let {
                        it.endTime?.let {
                            startCountDown(it.toLong() - System.currentTimeMillis() / 1000)
                        }
                    }
                }
            }
            //已完成
            if(it.type == 3){
                // Type 3 overrides whatever the status branch set, whatever payStatus is: it shows
                // the elapsed time instead of a countdown and hides the buttons.
                tv_order_type.text = getString(R.string.completed)
                tv_order_type_prompt.text = getString(R.string.completed_prompt)
                tv_order_type_prompt.visibility = View.VISIBLE
                ll_time.visibility = View.VISIBLE
                tv_time_title.text = getString(R.string.order_use_time)
                bean?.let {
                    // Both times must be present, since the non-null assertions throw otherwise; a
                    // start of 1000 and end of 4600 display 3600 seconds.
                    tv_use_time.text = CalendarUtils.secondToTime(it.endTime?.toLong()!! - it.startTime?.toLong()!!)
                }

                ll_btn.visibility = View.GONE
            }
        }
    }

    // The argument is in seconds. Any running timer is cancelled first, so only one timer writes
    // tv_use_time. A non-positive duration makes CountDownTimer finish at once with no ticks.
    private fun startCountDown(starttime : Long) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(starttime * 1000, 1000) {
            //倒计时类
            override fun onFinish() {
            }

            override fun onTick(time: Long) {
                // Remaining milliseconds are truncated to whole seconds, so 59999 ms shows as 59;
                // onFinish does nothing, leaving the last shown value.
                tv_use_time.text = CalendarUtils.secondToTime(time / 1000)
                //倒计时进行时做的事
            }
        }.start() //记得加.start()开始倒计时
    }

    override fun onDestroy() {
        // Stops ticks that would otherwise keep writing to this destroyed activity's views.
        countDownTimer?.cancel()
        countDownTimer = null
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }
}
