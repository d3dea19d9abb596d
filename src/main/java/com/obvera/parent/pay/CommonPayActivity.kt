/*
 * Shows an amount due, lets the user choose WeChat, Alipay or wallet balance, and asks the server
 * to create a payment for an activity order (type 1) or an expert order (type 2). `start` packs
 * the extras and `init` reads them back. `initData` shows the amount, asks for the wallet balance
 * and starts a ten-minute countdown that closes the screen. The confirm button sends the request
 * through `homeViewModel`, and the observers in `initSubscribe` pass the returned order string to
 * the matching payment path. A paid result ends in `showSuccessDialog`, reached either from
 * `checkPaymentResult` after Alipay reports success or from a `CommonEvent` of type 12.
 */
package com.obvera.parent.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.payutils.alipay.AliPayUtils
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.obvera.parent.network.bean.ExpertPayBean
import com.obvera.parent.network.bean.Order
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe

class CommonPayActivity : BaseActivity() {

    /**
     * 1 routes confirm to `payActInfo` and 2 to `payExpertInfo`. Any other value makes confirm
     * send nothing and gives the success dialog empty text.
     */
    private var type: Int = 0
    /**
     * Stays 0 until a pay response arrives. It is the id passed to `checkPayment` after Alipay
     * reports success.
     */
    private var payId: Int = 0
    private var expertId: Int = 0
    var money: Double = 0.0
    private val homeViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this))[HomeViewModel::class.java] }
    private val mineViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this))[MineViewModel::class.java] }
    override fun setLayoutViewId() = R.layout.activity_order_pay
    /**
     * Holds the last tapped radio button. It is read when the request is built and again when the
     * server's response is handled.
     */
    var payStyle = "weixinpay"
    var orderId = ""
    private var countDownTimer: CountDownTimer? = null

    override fun init() {
        expertId = intent.getIntExtra("expertId", 0)
        type = intent.getIntExtra("type",0)
        // `start` always puts this extra, defaulting to "0".
        orderId = intent.getStringExtra("orderId")
        money = intent.getDoubleExtra("money",0.0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.pay_order)
    }

    override fun initData() {
        // Uses Double's own formatting, so 12.5 shows as "￥12.5" and 20 as "￥20.0".
        findViewById<TextView>(R.id.tv_money).text = "￥$money"
        mineViewModel.getUserAmount()
        startCountDown()
    }

    override fun initListener() {
        findViewById<RadioButton>(R.id.wxpay_rb).setOnClickListener{
            payStyle = "weixinpay"
        }
        findViewById<RadioButton>(R.id.alpay_rb).setOnClickListener{
            payStyle = "alipay"
        }
        findViewById<RadioButton>(R.id.balance_rb).setOnClickListener{
            payStyle = "balancepay"
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener{
            // payment channel code expected by the server
            val payType = when(payStyle){
                "weixinpay" -> {
                    1
                }
                "alipay" -> {
                    2
                }
                "balancepay" -> {
                    3
                }
                else->{
                    0
                }
            }
            // Type 1 needs a numeric `orderId`, because `toInt()` throws `NumberFormatException`
            // on anything else. Type 2 sends the id as a string along with `expertId`.
            when (type) {
                1 -> {
                    homeViewModel.payActInfo(payType, orderId.toInt())
                }
                2 -> {
                    homeViewModel.payExpertInfo(expertId, orderId, payType)
                }
            }
        }
    }

    private fun startCountDown() {
        // 600000 ms is ten minutes, ticking once per 1000 ms.
        countDownTimer = object: CountDownTimer(600000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // There is no zero padding: 125000 ms left gives minute 2 and second 5, shown as
                // "2:5".
                val minute = millisUntilFinished / 1000 / 60
                val second = millisUntilFinished / 1000 % 60
                findViewById<TextView>(R.id.tv_time).text = getString(R.string.pay_remaining_time) + "${minute}:${second}"
            }
            override fun onFinish() {
                // When the time runs out the screen closes, whether or not a payment was started.
                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        // Stops the ticks so `onTick` and `onFinish` no longer fire for this activity once it is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Only the observers' "weixinpay" branches call this, after copying the server's signed fields
     * from `Order` into the WeChat builder.
     */
    private fun pay(payStyle: String, order: Order) {
        when (payStyle) {
            "weixinpay" -> {
                val builder = WXPayUtil.WXPayBuilder()
                builder
                    .setAppId(order.appid)
                    .setPartnerId(order.partnerid)
                    .setPrepayId(order.prepayid)
                    .setPackageValue(order.`package`)
                    .setNonceStr(order.noncestr)
                    .setTimeStamp(order.timestamp)
                    .setSign(order.sign)
                // The sign comes from the server response and is passed through unchanged.
                WXPayUtil.toWXPayNotSign(builder)
            }
            "alipay" -> {
                toPayFromAliPayFromService(order.appid)
            }
            "balancepay" -> {

            }
        }
    }

    /**
     * `orderInfo` is the server-side order string handed to `AliPayUtils`. On success the listener
     * shows a waiting dialog and checks the payment with the server after 3000 ms. The
     * `checkPaymentResult` observer then dismisses that dialog.
     */
    private fun toPayFromAliPayFromService(orderInfo: String) {
        val aliPayUtils = AliPayUtils(this)
        aliPayUtils.requestPayFromServiceSide(orderInfo)
        aliPayUtils.setPayListener(object : AliPayUtils.OnAlipayListener() {
            override fun onSuccess() {
                super.onSuccess()
                Toast.makeText(this@CommonPayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                RequestDialog.show(this@CommonPayActivity)
                Handler().postDelayed({
                    // Reads `payId` when the delay ends, so it uses the value stored by the latest
                    // pay response.
                    mineViewModel.checkPayment(payId)
                }, 3000)
            }

            override fun onCancel() {
                super.onCancel()
                Toast.makeText(this@CommonPayActivity, "取消支付", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun initSubscribe() {
        homeViewModel.payExpertInfoResult.observe(this) {
            if (it == null) return@observe
            // Shows a failure toast but does not return, so `success` is still checked below.
            if (it.error != null) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
            val payBean = it.success
            if (payBean != null) {
                try {
                    // Stored before any payment path starts, so the later Alipay check has an id
                    // to query.
                    payId = payBean.payId
                    when(payStyle){
                        "weixinpay" -> {
                            val order = Gson().fromJson(payBean.orderStr, Order::class.java)
                            // Saves the WeChat app id from the response under this key before the
                            // WeChat payment is launched.
                            SpUtils.putNotSp("sp_weixin_appid", order.appid)
                            pay(payStyle, order)
                        }
                        "alipay" -> {
                            toPayFromAliPayFromService(payBean.orderStr)
                        }
                        "balancepay" -> {
                            // Balance payment is settled by the request itself. The response
                            // carries only a message to show, then this branch posts `ParentEvent`
                            // 17 and closes.
                            val order = Gson().fromJson(payBean.orderStr, Order::class.java)
                            Toast.makeText(this, order.msg, Toast.LENGTH_SHORT).show()
                            BusUtils.post(ParentEvent(17, null))
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        homeViewModel.payActInfoResult.observe(this) {
            if (it == null) return@observe
            if (it.error != null) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
            val payBean = it.success
            if (payBean != null) {
                try {
                    payId = payBean.payId
                    when(payStyle){
                        "weixinpay" -> {
                            val order = Gson().fromJson(payBean.orderStr, Order::class.java)
                            SpUtils.putNotSp("sp_weixin_appid", order.appid)
                            pay(payStyle, order)
                        }
                        "alipay" -> {
                            toPayFromAliPayFromService(payBean.orderStr)
                        }
                        "balancepay" -> {
                            val order = Gson().fromJson(payBean.orderStr, Order::class.java)
                            Toast.makeText(this, order.msg, Toast.LENGTH_SHORT).show()
                            // Unlike the expert branch, this one closes without posting
                            // `ParentEvent` 17.
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mineViewModel.checkPaymentResult.observe(this) {
            if (it == null) return@observe
            // Clears the waiting dialog on error. No message is shown and the screen stays open.
            if (it.error != null) {
                RequestDialog.dismiss()
            }
            val expertOrderListBean = it.success
            if (expertOrderListBean != null) {
                try {
                    RequestDialog.dismiss()
                    // A status other than 1 only dismisses the dialog, so no success is shown.
                    if (expertOrderListBean.payStatus == 1) {
                        showSuccessDialog()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mineViewModel.getUserAmountResult.observe(this) {
            if (it == null) return@observe
            if (it.error != null) {
            }
            val result = it.success
            if (result != null) {
                try {
                    findViewById<RadioButton>(R.id.balance_rb).text = getString(R.string.wallet_pay) + "  (" + getString(R.string.balance) + "￥" + result.toDouble() + ")"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Picks the text by `type`: sign-up success for activities and payment success for experts.
     */
    private fun showSuccessDialog() {
        var content = ""
        when (type) {
            1 -> {
                content = getString(R.string.sign_up_successfully)
            }
            2 -> {
                content = getString(R.string.pay_success)
            }
        }
        val successDialog = SuccessDialog(this)
        successDialog.isHideClose(true)
        successDialog.setContentTv(content)
        successDialog.setBtnTv(getString(R.string.back))
        successDialog.setOnConfirmListener(object : SuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                // Closes the screen. For expert orders it also posts `ParentEvent` 17, as the
                // balance path does.
                finish()
                if (type == 2) {
                    BusUtils.post(ParentEvent(17, null))
                }
            }

            override fun onClose() {}
        })
        successDialog.show()
    }

    /**
     * EventBus handler. Only type 12 carrying `true` opens the success dialog, and other types and
     * values are ignored.
     */
    @Subscribe
    fun refreshData(event: CommonEvent) {
        when (event.type) {
            12 -> {
                if (event.`object` == true) {
                    showSuccessDialog()
                }
            }
        }
    }

    companion object {
        private const val TAG = "CommonPayActivity"
        /**
         * Parameters left at their defaults produce `expertId` 0, `orderId` "0" and `money` 0.0.
         * Type 1 with the default id therefore sends order 0.
         */
        fun start(context: Context, type: Int, expertId: Int = 0, orderId: String = "0", money: Double = 0.0) {
            val intent = Intent(context, CommonPayActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("expertId", expertId)
            intent.putExtra("orderId", orderId)
            intent.putExtra("money", money)
            context.startActivity(intent)
        }
    }
}
