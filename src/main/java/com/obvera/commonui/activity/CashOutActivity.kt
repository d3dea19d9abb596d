/*
 * Shows a withdrawal screen that reuses the cash-in layout, hiding the cash-in section and showing
 * the cash-out card. The balance handed to start as an intent extra is read in init. Each edit to
 * the amount field is normalised and checked against that balance by changeCashNumberTv, which
 * shows a red warning when the amount is larger. Confirm sends the amount to the view model only
 * when payType is 1. Success from the view model's withdrawalResult or from a CommonEvent of type
 * 12 carrying true opens a dialog whose button closes the activity.
 */
package com.obvera.commonui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.PayDialog
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.payutils.alipay.AliPayUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils

import kotlinx.android.synthetic.main.activity_cash_in.*

import org.greenrobot.eventbus.Subscribe

class CashOutActivity : BaseActivity() {
    /**
     * Set once in init from the intent extra and 0.0 when the extra is absent, so any positive
     * amount then shows the not-enough-money prompt.
     */
    var walletBalance: Double = 0.0
    /**
     * 1 and 2 select the confirm branches. setPayType maps "weixin" to 1 and "ali" to 2, and the
     * pay dialog is seeded with the current value.
     */
    var payType = 1

    /**
     * Created on first access, which here is initSubscribe or a confirm click.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }

    override fun setLayoutViewId(): Int = R.layout.activity_cash_in

    override fun init() {
        walletBalance = intent.getDoubleExtra(MONEY_TAG, 0.0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.cash_out)

        tv_cash_type.text = getString(R.string.cash_out_to)
        btn_confirm.text = getString(R.string.cash_out)

        // The layout is shared with the cash-in screen, so its cash-in block is hidden and the
        // cash-out card shown.
        fl_cash_in.visibility = View.GONE
        cv_cash_out.visibility = View.VISIBLE
    }

    override fun initData() {
        // Shows the plain available balance before anything is typed, since the default amount is
        // zero.
        changeCashNumberTv()
    }

    override fun initListener() {
        iv_delete_cash_out.setOnClickListener {
            // Clearing the text fires afterTextChanged with blank input, which hides this icon and
            // resets the balance line.
            et_out_money.text = SpannableStringBuilder("")
        }

        et_out_money.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (!s.isBlank()) {
                    iv_delete_cash_out.visibility = View.VISIBLE

                    val str = s.toString()
                    val posDot = str.indexOf(".")
                    // Changing s inside afterTextChanged runs this watcher again on the new text,
                    // so each branch returns after its edit. Example: a leading "." becomes "0.",
                    // which parses as 0.0.
                    if (str.startsWith(".")) {
                        if (posDot == 0) {
                            s.insert(0, "0")
                            changeCashNumberTv(s.toString().toDouble())
                            return
                        }
                    }
                    // Drops one leading zero unless the dot follows it: "05" becomes "5", "0" and
                    // "0.5" stay, and "00.5" (dot at index 2) becomes "0.5".
                    if (str.startsWith("0") && str.length > 1) {
                        if (posDot == -1 || posDot > 1) {
                            s.delete(0, 1)
                            changeCashNumberTv(s.toString().toDouble())
                            return
                        }
                    }
                    //控制小数位数
                    if (posDot > 0) {
                        // 有小数点时 计算小数的位数
                        val decimalLength = str.length - posDot - 1
                        // Removes the third decimal digit. Example: "1.234" has its dot at 1 and
                        // three decimals, so index 4 is deleted, leaving "1.23".
                        if (decimalLength > 2) s.delete(posDot + 3, posDot + 4)
                    }

                    changeCashNumberTv(s.toString().toDouble())
                } else {
                    iv_delete_cash_out.visibility = View.GONE
                    changeCashNumberTv()
                }
            }

        })

        btn_confirm.setOnClickListener {
            // Blank input does nothing. The raw text, not the parsed number, is what gets sent.
            if (!et_out_money.text.toString().isBlank()) {
                when (payType) {
                    1 -> {
                        //微信支付
                        personalViewModel.withdrawal(et_out_money.text.toString(), payType)
                    }
                    // This branch never calls the server and only shows a toast.
                    2 -> {
                        //支付宝支付
                        val notAliPayCashOutTip = this.getString(R.string.not_ali_pay_cash_out)
                        Kit.showToast(notAliPayCashOutTip)
                    }
                }
            }
        }

        ll_pay_type.setOnClickListener {
            showPayDialog()
        }
    }

    fun changeCashNumberTv(cashOutCount: Double = 0.0) {
        var tip: String
        // Only a strictly larger amount turns red. With a balance of 10.0, an amount of 10.0 stays
        // gray with the available-balance text, and 10.01 shows the red prompt.
        val color = if (cashOutCount > walletBalance) {
            //超过余额,显示红色
            tip = getString(R.string.no_enough_money_prompt)
            ContextCompat.getColor(this, R.color.red_f)
        } else {
            //取消红色
            tip = getString(R.string.can_use_money) + walletBalance
            ContextCompat.getColor(this, R.color.gray_6)
        }
        tv_balance.text = tip
        tv_balance.setTextColor(color)
    }

    /**
     * Reacts only to type 12 whose object equals true. Other events are ignored.
     */
    @Subscribe
    fun refreshData(event: CommonEvent) {
        if (event.type == 12 && event.`object` == true) {
            showSuccessDialog()
        }
    }


    /**
     * Hands the order string to AliPayUtils, then attaches a listener. Success shows a toast and
     * the success dialog, and cancel shows only a toast.
     */
    private fun toPayFromAliPayFromService(orderInfo: String) {
        val utils = AliPayUtils(this)
        utils.requestPayFromServiceSide(orderInfo)
        utils.setPayListener(object : AliPayUtils.OnAlipayListener() {
            override fun onSuccess() {
                super.onSuccess()
                Toast.makeText(this@CashOutActivity, "支付成功", Toast.LENGTH_SHORT).show()
                showSuccessDialog()
            }

            override fun onCancel() {
                super.onCancel()
                Toast.makeText(this@CashOutActivity, "取消支付", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Any other string leaves the icon, label and payType unchanged.
     */
    fun setPayType(type: String) {
        when (type) {
            "weixin" -> {
                iv_pay_type.setImageResource(R.drawable.ic_weixinpay)
                tv_tv_pay_type.text = getString(R.string.wechat)
                payType = 1
            }

            "ali" -> {
                iv_pay_type.setImageResource(R.drawable.ic_alipay)
                tv_tv_pay_type.text = getString(R.string.ali)
                payType = 2
            }
        }
    }

    /**
     * Builds a new dialog on each click, preselected with the current payType. Its confirm passes
     * a string key back to setPayType.
     */
    private fun showPayDialog() {
        val payDialog = PayDialog(this)
        payDialog.setPayType(payType)
        payDialog.setOnConfirmListener(object : PayDialog.OnConfirmListener {
            override fun onConfirm(payType: String) {
                setPayType(payType)
            }

            override fun onClose() {

            }
        })
        payDialog.show()
    }

    override fun initSubscribe() {
        // Null results are skipped. Error and success are checked separately, so a result carrying
        // both shows the toast and then the dialog.
        personalViewModel.withdrawalResult.observe(this, { result ->
            if (result == null) return@observe
            result.error?.let { Kit.showToast(it) }
            result.success?.let {
                showSuccessDialog()
            }
        })
    }

    /**
     * The close control is hidden, so the button is the way out, and it finishes this activity.
     */
    private fun showSuccessDialog() {
        val successDialog = SuccessDialog(this)
        successDialog.isHideClose(true)
        successDialog.setContentTv(getString(R.string.cash_out_successfully))
        successDialog.setBtnTv(getString(R.string.back))
        successDialog.setOnConfirmListener(object : SuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }

            override fun onClose() {
            }
        })
        successDialog.show()
    }

    companion object {
        private const val MONEY_TAG = "money"
        private const val TAG = "CashOutActivity"

        /**
         * The amount travels as a Double extra under MONEY_TAG and is read back in init.
         */
        fun start(context: Context, money: Double) {
            val starter = Intent(context, CashOutActivity::class.java)
            starter.putExtra(MONEY_TAG, money)
            context.startActivity(starter)
        }
    }
}
