/*
 * Runs a recharge screen: the user types an amount, picks WeChat Pay or Alipay, and confirms,
 * which calls personalViewModel.recharge with the amount and payType. The observer on
 * rechargeResult then hands the returned order string to the SDK that matches payType. A
 * TextWatcher keeps the amount in a plain decimal form. A success dialog opens either from the
 * Alipay success callback or from an EventBus CommonEvent of type 12 whose object is true.
 */
package com.obvera.commonui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.PayDialog
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.network.bean.Order
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.payutils.alipay.AliPayUtils
import com.obvera.commonutils.payutils.wx.WXPayUtil
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_cash_in.*
import org.greenrobot.eventbus.Subscribe

class CashInActivity:BaseActivity() {

    /**
     * Pay method code: 1 is WeChat Pay (the default) and 2 is Alipay. setPayType changes it, and
     * it is read again when the recharge result arrives.
     */
    var payType = 1
    /**
     * Built on first use with a ViewModelFactory, so initListener and initSubscribe share the same
     * PersonalViewModel.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }
    override fun init() {

    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_cash_in
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.recharge)
    }

    override fun initData() {

    }

    @SuppressLint("LogNotTimber")
    override fun initListener() {
        iv_delete.setOnClickListener {
            // Clearing the field runs afterTextChanged with blank text, which hides iv_delete
            // again.
            et_money.text = SpannableStringBuilder("")
        }
        et_money.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit made here runs this watcher again, so the rules apply one step per pass
            // until none matches. For example, ".5" becomes "0.5", and "00.5" becomes "0.5".
            override fun afterTextChanged(edit: Editable) {
                if(edit.toString().isNotBlank()){
                    iv_delete.visibility = View.VISIBLE
                    var temp: String = edit.toString()
                    //如果输入的字符有小数点
                    var posDot = temp.indexOf(".")
                    // Without a dot only an amount with a leading zero goes on to the checks
                    // below, for the posDot == -1 case in the leading-zero check.
                    if (posDot < 0 && !temp.startsWith("0")) return
                    // A leading dot gets a zero in front of it.
                    if(temp.startsWith(".") && posDot==0){
                        edit.insert(0, "0")
                        return
                    }
                    //如果第一位是0且小数点前不止一位，就删除首位的0
                    if(temp.startsWith("0") && temp.length>1 && (posDot == -1 || posDot > 1)){
                        edit.delete(0, 1)
                        return
                    }
                    //判断字符是否超过两位小数，超过两位就删除
                    if (temp.length - posDot - 1 > 2) {
                        edit.delete(posDot + 3, posDot + 4)
                        return

                    }
                }
            else {
                iv_delete.visibility = View.GONE
            }

            }
        })
        btn_confirm.setOnClickListener {
            if (et_money.text.toString().isNotBlank()) {
                // The WeChat app check runs only for payType 1. Alipay requests go straight to
                // recharge.
                if(payType == 1 && WXPayUtil.isWXAppInstalled() == false){
                    Kit.showErrorToast("请先安装微信！")
                    return@setOnClickListener
                }
                // The raw field text is sent as the amount, with no further parsing.
                personalViewModel.recharge(et_money.text.toString(),payType)
            }
        }
        ll_pay_type.setOnClickListener {
            showPayDialog()
        }
    }



    private fun toPayFromAliPayFromService(orderInfo : String) {

        // On success the listener shows a toast and the success dialog. On cancel it shows only a
        // toast.
        AliPayUtils(this).let {
            it.requestPayFromServiceSide(orderInfo.toString())
            it.setPayListener(object : AliPayUtils.OnAlipayListener(){
                override fun onSuccess() {
                    super.onSuccess()
                    Toast.makeText(this@CashInActivity,"支付成功",Toast.LENGTH_SHORT).show()
                    showSuccessDialog()
                }
                override fun onCancel() {
                    super.onCancel()
                    Toast.makeText(this@CashInActivity,"取消支付",Toast.LENGTH_SHORT).show()
                }
            })
        }
    }


    /**
     * Any string other than "weixin" or "ali" leaves the icon, the label and payType unchanged.
     */
    fun setPayType(type:String){
        if(type == "weixin"){
            iv_pay_type.setImageResource(R.drawable.ic_weixinpay)
            tv_tv_pay_type.text = getString(R.string.wechat)
            payType = 1
        }else if(type == "ali"){
            iv_pay_type.setImageResource(R.drawable.ic_alipay)
            tv_tv_pay_type.text = getString(R.string.ali)
            payType = 2
        }
    }
    @SuppressLint("InflateParams")
    private fun showPayDialog(){
        // The dialog opens with the current payType selected. The string it returns on confirm
        // goes through setPayType.
        val payDialog = PayDialog(this)
        payDialog.setPayType(payType)
        payDialog.setOnConfirmListener(object :PayDialog.OnConfirmListener{
            override fun onConfirm(payType: String) {
                setPayType(payType)
            }

            override fun onClose() {
            }

        })
        payDialog.show()
    }
    override fun initSubscribe() {
        // error and success are checked separately, so a result that carries both shows the toast
        // and still starts payment. The branch follows payType as it is when the result arrives.
        personalViewModel.rechargeResult.observe(this){
            if (it == null) {
                return@observe
            }
            val error = it.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val success = it.success
            if (success != null) {
                when(payType){
                    2 -> {
                        if (success.orderStr.isNotBlank()) {
                            toPayFromAliPayFromService(success.orderStr)
                        }
                    }
                    1 ->{
                        if (success.orderStr.isNotBlank()) {
                            // For WeChat, orderStr is a JSON order, and each of its fields is
                            // copied into the pay builder.
                            val order = Gson().fromJson<Order>(
                                success.orderStr,
                                Order::class.java
                            )
                            // The appid is stored under "sp_weixin_appid" before the WeChat
                            // request is sent.
                            SpUtils.putNotSp("sp_weixin_appid", order.appid)
                            val wxPayBuilder = WXPayUtil.WXPayBuilder()
                            wxPayBuilder.setAppId_2(order.appid)
                                .setPartnerId_2(order.partnerid)
                                .setPrepayId_2(order.prepayid)
                                .setPackageValue_2(order.`package`)
                                .setNonceStr_2(order.noncestr)
                                .setTimeStamp_2(order.timestamp)
                                .setSign_2(order.sign)
                            WXPayUtil.toWXPayNotSign(wxPayBuilder)
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showSuccessDialog(){
        val successDialog = SuccessDialog(this)
        // The close button is hidden, and confirming finishes the activity to return from the
        // recharge screen.
        successDialog.isHideClose(true)
        successDialog.setContentTv(getString(R.string.cash_in_successfully))
        successDialog.setBtnTv(getString(R.string.back))
        successDialog.setOnConfirmListener(object :SuccessDialog.OnConfirmListener{
            override fun onConfirm() {
                finish()
            }
            override fun onClose() {

            }
        })
        successDialog.show()
    }

    /**
     * EventBus handler. Only type 12 with an object equal to true opens the dialog, and all other
     * events are ignored. In this class the WeChat branch sets no callback, so this handler is its
     * only route to the success dialog.
     */
    @Subscribe
    fun refreshData(event: CommonEvent){
        if(event.type == 12 && event.`object` == true){
            showSuccessDialog()
        }
    }

    companion object{
        private const val TAG = "CashInActivity"
        /**
         * Starts this screen from any Context. No extras are passed.
         */
        fun start(context:Context){
            context.startActivity(Intent(context,CashInActivity::class.java))
        }

    }


}
