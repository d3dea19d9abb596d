/*
 * Screen for withdrawing wallet money: the user types an amount, picks a payout channel and
 * confirms, while a balance line below the field turns red once the amount is above the balance.
 * initData asks MineViewModel for the balance, and its observer stores it in walletBalance and
 * redraws that line through changeCashNumberTv, which the text watcher also calls with each
 * normalized amount. Confirm sends the raw field text and payType to PersonalViewModel.withdrawal,
 * and a success result opens a dialog whose button closes the activity. payType is set from
 * PayDialog through setPayType, and it also decides whether a recharge result's order string goes
 * to the WeChat or the Alipay flow.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.payutils.alipay.AliPayUtils
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.Order
import com.obvera.parent.ui.dialog.PayDialog
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe

class CashOutActivity : BaseActivity() {

    /**
     * Created lazily on first use with the parent factory; it supplies the balance and recharge
     * results.
     */
    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(
            MineViewModel::class.java
        )
    }
    /**
     * Built from the common factory; it carries the withdrawal request and its result.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }
    /**
     * Last balance from getUserAmountResult. It stays 0.0 until that arrives, so any positive
     * amount typed earlier shows the not-enough prompt.
     */
    var walletBalance = 0.0
    /**
     * 1 means WeChat and 2 means Alipay, as setPayType assigns them; it is sent with the
     * withdrawal and preselects the choice in PayDialog.
     */
    var payType = 1

    companion object {
        private const val TAG = "CashOutActivity"
        /**
         * Launches the screen with no extras; everything it shows is fetched in initData.
         */
        fun start(context: Context) {
            val intent = Intent(context, CashOutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_cash_in_parent_old
    }

    override fun init() {

    }

    /**
     * The layout holds both a cash-in area and a cash-out card. Hiding fl_cash_in, showing
     * cv_cash_out and relabeling the type text and button turns it into the withdraw screen.
     */
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.cash_out)

        findViewById<TextView>(R.id.tv_cash_type).text = getString(R.string.cash_out_to)
        findViewById<Button>(R.id.btn_confirm).text = getString(R.string.cash_out)
        findViewById<FrameLayout>(R.id.fl_cash_in).visibility = View.GONE
        findViewById<CardView>(R.id.cv_cash_out).visibility = View.VISIBLE
    }

    override fun initData() {
        // Draws the line with 0.0 first, so it reads as available with a balance of 0.0 until the
        // request returns.
        changeCashNumberTv()
        mineViewModel.getUserAmount()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_delete_cash_out).setOnClickListener {
            // Blanking the field runs the watcher's blank branch, which hides this delete icon
            // again.
            findViewById<EditText>(R.id.et_out_money).text = SpannableStringBuilder("")
        }
        findViewById<EditText>(R.id.et_out_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Changes made to etEditable inside this callback make Android call it again on the
            // new text, so each correction below is followed by another pass over the corrected
            // value.
            override fun afterTextChanged(etEditable: Editable) {
                if (etEditable.toString().isNotBlank()) {
                    findViewById<ImageView>(R.id.iv_delete_cash_out).visibility = View.VISIBLE
                    // 删除“.”后面超过2位后的数据
                    val s = etEditable.toString()
                    // 如果"."在起始位置, 在其前面输入0
                    val posDot = s.indexOf(".")
                    // Text with no dot refreshes the balance line and returns here.
                    if (posDot < 0) {
                        changeCashNumberTv(s.toDouble())
                        return
                    }
                    // A leading dot gets a zero in front, for example "." becomes "0.", which
                    // parses as 0.0.
                    if (s.startsWith(".") && posDot == 0) {
                        etEditable.insert(0, "0")
                        changeCashNumberTv(etEditable.toString().toDouble())
                        return
                    }
                    // Drops a leading zero only when more integer digits come before the dot, for
                    // example "05.5" becomes "5.5", while "0.5" is kept.
                    if (s.startsWith("0") && s.length > 1 && (posDot == -1 || posDot > 1)) {
                        etEditable.delete(0, 1)
                        changeCashNumberTv(etEditable.toString().toDouble())
                        return
                    }
                    // Deletes the character just past the second decimal, and the re-run watcher
                    // repeats this until at most two remain, for example "1.2345" becomes "1.235"
                    // and then "1.23".
                    if (s.length - posDot - 1 > 2) {
                        etEditable.delete(posDot + 3, posDot + 4)
                    }
                    changeCashNumberTv(etEditable.toString().toDouble())
                }else{
                    // Only the icon is hidden here, so the balance line keeps whatever the last
                    // amount drew.
                    findViewById<ImageView>(R.id.iv_delete_cash_out).visibility = View.GONE
                }
            }
        })

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The raw field text goes to the withdrawal request, not the parsed number. A blank
            // field sends nothing.
            if (findViewById<EditText>(R.id.et_out_money).text.toString().isNotBlank()) {
                personalViewModel.withdrawal(findViewById<EditText>(R.id.et_out_money).text.toString(), payType)
            }
        }
        // The channel row opens PayDialog, and its confirm updates payType.
        findViewById<LinearLayout>(R.id.ll_pay_type).setOnClickListener {
            showPayDialog()
        }
    }

    /**
     * Picks the text and color together. With walletBalance 50.0, a value of 60.0 shows the red
     * not-enough prompt, while 50.0 counts as enough and shows the gray available text followed by
     * "50.0".
     */
    fun changeCashNumberTv(etValue: Double = 0.0) {
        val text: String
        val color: Int
        text = if (etValue > walletBalance) {
            color = ContextCompat.getColor(this, R.color.red_f)
            getString(R.string.no_enough_money_prompt)
        } else {
            color = ContextCompat.getColor(this, R.color.gray_6)
            getString(R.string.can_use_money) + walletBalance.toString()
        }
        findViewById<TextView>(R.id.tv_balance).text = text
        findViewById<TextView>(R.id.tv_balance).setTextColor(color)
    }

    /**
     * Hands a server-prepared order string to Alipay. Success shows a toast and the success
     * dialog, while cancel only shows a toast.
     */
    private fun toPayFromAliPayFromService(orderInfo: String) {
        val aliPayUtils = AliPayUtils(this)
        aliPayUtils.requestPayFromServiceSide(orderInfo)
        aliPayUtils.setPayListener(object : AliPayUtils.OnAlipayListener() {
            override fun onSuccess() {
                super.onSuccess()
                Toast.makeText(this@CashOutActivity, "支付成功", Toast.LENGTH_SHORT)
                    .show()
                showSuccessDialog()
            }
            override fun onCancel() {
                super.onCancel()
                Toast.makeText(this@CashOutActivity, "取消支付", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }
    /**
     * "weixin" and "ali" set the icon, label and payType to 1 or 2. Any other string leaves all
     * three unchanged.
     */
    fun setPayType(type: String) {
        if (type == "weixin") {
            findViewById<ImageView>(R.id.iv_pay_type).setImageResource(R.drawable.ic_weixinpay)
            findViewById<TextView>(R.id.tv_tv_pay_type).text = getString(R.string.wechat)
            payType = 1
        } else if (type == "ali") {
            findViewById<ImageView>(R.id.iv_pay_type).setImageResource(R.drawable.ic_alipay)
            findViewById<TextView>(R.id.tv_tv_pay_type).text = getString(R.string.ali)
            payType = 2
        }
    }
    /**
     * The dialog opens with the current payType selected, confirm passes the chosen name to
     * setPayType, and close does nothing.
     */
    private fun showPayDialog() {
        val dialog = PayDialog(this)
        dialog.setPayType(payType)
        dialog.setOnConfirmListener(object : PayDialog.OnConfirmListener {
            override fun onConfirm(payType: String) {
                setPayType(payType)
            }

            override fun onClose() {

            }
        })
        dialog.show()
    }

    override fun initSubscribe() {
        mineViewModel.getUserAmountResult.observe(this, Observer {
            it?.success?.let { balance ->
                walletBalance = balance.toDouble()
                changeCashNumberTv()
            }
        })
        // An error shows a toast and a success opens the dialog; both run if both are set.
        personalViewModel.withdrawalResult.observe(this, Observer {
            if (it == null) return@Observer
            it.error?.let { error -> Kit.showErrorToast(error) }
            it.success?.let { showSuccessDialog() }
        })
        // Only a success is acted on; payType picks the payment route, and a blank orderStr starts
        // no payment.
        mineViewModel.rechargeResult.observe(this, Observer {
            if (it == null) return@Observer
            val error = it.error
            val response = it.success
            if (response != null) {
                when (payType) {
                    1 -> {
                        if (response.orderStr.isNotBlank()) {
                            // orderStr is JSON parsed into Order. Its appid is saved under
                            // "sp_weixin_appid" before its fields fill the WeChat builder.
                            val wxPay = Gson().fromJson(response.orderStr, Order::class.java)
                            SpUtils.putNotSp("sp_weixin_appid", wxPay.appid)
                            val builder = WXPayUtil.WXPayBuilder()
                            builder.setAppId_2(wxPay.appid).setPartnerId_2(wxPay.partnerid)
                                .setPrepayId_2(wxPay.prepayid).setPackageValue_2(wxPay.`package`)
                                .setNonceStr_2(wxPay.noncestr).setTimeStamp_2(wxPay.timestamp)
                                .setSign_2(wxPay.sign)
                            WXPayUtil.toWXPayNotSign(builder)
                        }
                    }
                    2 -> {
                        if (response.orderStr.isNotBlank()) {
                            toPayFromAliPayFromService(response.orderStr)
                        }
                    }
                }
            }
        })
    }
    /**
     * The dialog hides its close button, so its one button, which finishes the activity, is the
     * way out.
     */
    private fun showSuccessDialog() {
        val dialog = SuccessDialog(this)
        dialog.isHideClose(true)
        dialog.setContentTv(getString(R.string.cash_out_successfully))
        dialog.setBtnTv(getString(R.string.back))
        dialog.setOnConfirmListener(object : SuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                (this@CashOutActivity).finish()
            }

            override fun onClose() {
            }
        })
        dialog.show()
    }

    /**
     * An EventBus event of type 12 whose object is true opens the same success dialog.
     */
    @Subscribe
    fun refreshData(event: CommonEvent) {
        if (event.type == 12 && event.`object` == true) {
            showSuccessDialog()
        }
    }
}
