/*
 * Recharge screen: the user types an amount, picks WeChat or Alipay, and confirming asks
 * MineViewModel to create a recharge order. A TextWatcher tidies the amount as it is typed. The
 * chosen method is held in payType, which both the request and the result handler read. When
 * rechargeResult delivers an order string, it goes to the WeChat or Alipay helper according to
 * payType. A success dialog opens from the Alipay success callback or from a CommonEvent of type
 * 12 carrying true, and its button closes the activity.
 */
package com.obvera.parent.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.dialog.SuccessDialog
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

import kotlinx.android.synthetic.main.activity_cash_in_parent_old.*

import org.greenrobot.eventbus.Subscribe

class CashInActivity : BaseActivity() {

    /**
     * Built on first access, through ParentViewModelFactory, and kept in this activity's
     * ViewModelStore.
     */
    private val mineViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java) }
    var payType: Int = 1//1:微信 2：支付宝

    companion object {
        private const val TAG = "CashInActivity"

        /**
         * Starts the screen with no extras, so the field defaults apply and WeChat is preselected
         * with payType = 1.
         */
        fun start(context: Context) {
            val starter = Intent(context, CashInActivity::class.java)
            context.startActivity(starter)
        }
    }
    override fun init() {
    }

    override fun setLayoutViewId(): Int = R.layout.activity_cash_in_parent_old

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.recharge)
    }

    override fun initListener() {
        et_money.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Each edit made to s below calls afterTextChanged again, so each branch fixes one
            // thing and returns, and the nested call handles whatever is left.
            override fun afterTextChanged(s: Editable) {
                if(s.isNotBlank()) {
                    iv_delete.visibility = View.VISIBLE
                    val temp = s.toString()
                    val posDot = temp.indexOf(".")
                    // Text without a dot is left as typed unless it has a leading zero, which the
                    // leading-zero rule below drops.
                    if (posDot < 0 && !temp.startsWith("0")) return
                    if (temp.startsWith(".") && posDot == 0) {
                        s.insert(0, "0") //" .10"自动变成“0.10”
                        return
                    }
                    // Drops a leading zero only when the dot does not come right after it: "05"
                    // becomes "5" and "00.5" becomes "0.5", while "0" and "0.5" stay because the
                    // length is 1 or posDot is 1.
                    if (temp.startsWith("0") && temp.length > 1 && (posDot == -1 || posDot > 1)) {//以"0"开头
                        s.delete(0, 1) //"01.5" 自动改成“1.5”
                        return
                    }
                    // Counts the digits after the dot. For "1.234", 5 - 1 - 1 = 3, so index posDot
                    // + 3 = 4 is removed and "1.23" remains. A longer pasted tail loses one digit
                    // per nested call. With no dot, posDot is -1, and a lone "0" gives 1 - (-1) -
                    // 1 = 1, so nothing is cut.
                    if (temp.length - posDot - 1 > 2) {
                        //如果小数点后多于两位，则去掉多余的位数
                        s.delete(posDot + 3, posDot + 4)
                    }
                } else {
                    iv_delete.visibility = View.GONE
                }
            }
        })
        iv_delete.setOnClickListener {
            // Emptying the field runs the watcher's blank branch, which hides this delete icon
            // again.
            et_money.text = SpannableStringBuilder("")
        }
        btn_confirm.setOnClickListener {
            // A blank amount sends no request. Any other text, already tidied by the watcher, goes
            // to the ViewModel as a string together with the current payType.
            if(!et_money.text.toString().isBlank()) {
                mineViewModel.recharge(et_money.text.toString(), payType)
            }
        }
        ll_pay_type.setOnClickListener {
            showPayDialog()
        }
    }

    /**
     * 调用服务端支付宝支付(快捷支付)
     */
    private fun toPayFromAliPayFromService(orderInfo: String) {
        var aliPayUtils = AliPayUtils(this)
        aliPayUtils.requestPayFromServiceSide(orderInfo)
        // Only success and cancel are overridden here. Success shows a toast and then the success
        // dialog, while cancel shows only a toast.
        aliPayUtils.setPayListener(object : AliPayUtils.OnAlipayListener() {
            override fun onSuccess() {
                super.onSuccess()
                Toast.makeText(this@CashInActivity, "支付成功", Toast.LENGTH_SHORT).show()
                showSuccessDialog()
            }

            override fun onCancel() {
                super.onCancel()
                Toast.makeText(this@CashInActivity, "取消支付", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Maps the string keys from PayDialog to the icon, the label and the numeric payType. Any
     * other key leaves all three unchanged.
     */
    fun setPayType(type: String) {
        if (type == "weixin") {
            iv_pay_type.setImageResource(R.drawable.ic_weixinpay)
            tv_tv_pay_type.text = getString(R.string.wechat)
            payType = 1
        } else if (type == "ali") {
            iv_pay_type.setImageResource(R.drawable.ic_alipay)
            tv_tv_pay_type.text = getString(R.string.ali)
            payType = 2
        }
    }

    /**
     * 弹出充值方式弹框
     */
    private fun showPayDialog() {
        // The dialog opens with the current payType so it can mark the selected method, and the
        // confirmed choice comes back through setPayType.
        val payChooseDialog = PayDialog(this)
        payChooseDialog.setPayType(payType)
        payChooseDialog.setOnConfirmListener(object : PayDialog.OnConfirmListener {
            override fun onConfirm(payType: String) {
                setPayType(payType)
            }

            override fun onClose() {

            }
        })
        payChooseDialog.show()
    }

    override fun initData() {
    }

    override fun initSubscribe() {
        // Error and success are checked separately, so a result carrying both shows the error
        // toast and still starts payment.
        mineViewModel.rechargeResult.observe(this, Observer { myResult ->
            if (myResult == null) {
                return@Observer
            }
            myResult.error?.let { it1 ->
                Kit.showErrorToast(
                    it1
                )
            }
            myResult.success?.let { success ->
                when(payType) {
                    1 ->  {
                        if(!success.orderStr.isBlank()) {
                            // For WeChat the order string is JSON parsed into Order. Its appid is
                            // stored under "sp_weixin_appid" before the payment call, and each
                            // field goes into the builder unchanged.
                            val order =  Gson().fromJson(success.orderStr, Order::class.java)
                            SpUtils.putNotSp("sp_weixin_appid", order.appid)
                            val wxPayBuilder = WXPayUtil.WXPayBuilder()
                            wxPayBuilder.setAppId_2(order.appid).setPartnerId_2(order.partnerid).setPrepayId_2(order.prepayid)
                                .setPackageValue_2(order.`package`).setNonceStr_2(order.noncestr).setTimeStamp_2(order.timestamp)
                                .setSign_2(order.sign)
                            WXPayUtil.toWXPayNotSign(wxPayBuilder)
                        }
                    }
                    2 -> {
                        if(!success.orderStr.isBlank()) {
                            toPayFromAliPayFromService(success.orderStr)
                        }
                    }
                }
            }
        })
    }

    private fun showSuccessDialog() {
        // The close control is hidden, and confirming finishes this activity.
        val successDialog = SuccessDialog(this)
        successDialog.isHideClose(true)
        successDialog.setContentTv(getString(R.string.cash_in_successfully))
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

    @Subscribe
    fun refreshData(event: CommonEvent) {
        // Only type 12 with a Boolean true payload opens the success dialog. Other types,
        // non-Boolean payloads and false are ignored.
        if (event.type == 12 && event.`object` is Boolean) {
            if ((event.`object` as Boolean)) {
                showSuccessDialog()
            }
        }
    }

}
