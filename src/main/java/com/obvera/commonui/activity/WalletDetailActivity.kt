/*
 * Shows one wallet record in detail: the counterpart's name, avatar and signed amount, and a list
 * of label/value rows. start puts the record's scene type and id into the intent, init reads them
 * back, and initData requests that record with them. The observer in initSubscribe turns the
 * numeric status, scene and pay-type codes into localized text, builds the rows and fills the
 * views.
 */
package com.obvera.commonui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.R
import com.obvera.commonui.adapter.WalletDetailAdapter
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.MotionTarget
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class WalletDetailActivity : BaseActivity() {

    var adapter: WalletDetailAdapter? = null
    /**
     * Rows shown by the adapter. Each successful result appends six rows without clearing the list
     * first.
     */
    var list = ArrayList<MotionTarget>()
    /**
     * Read from the intent extras in init, and both default to 0 when absent.
     */
    private var sceneType = 0
    private var recordId = 0

    companion object {
        private const val TAG = "WalletDetailActivity"
        /**
         * The extra keys written here must match the ones read in init.
         */
        fun start(context: Context, sceneType: Int, recordId: Int) {
            val intent = Intent(context, WalletDetailActivity::class.java)
            intent.putExtra("sceneType", sceneType)
            intent.putExtra("id", recordId)
            context.startActivity(intent)
        }
    }

    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_wallet_detail
    }

    override fun init() {
        sceneType = intent.getIntExtra("sceneType", 0)
        recordId = intent.getIntExtra("id", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.order_detail)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        adapter = WalletDetailAdapter()
        findViewById<RecyclerView>(R.id.rv_details).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_details).adapter =
            adapter
    }

    override fun initData() {
        // Uses the scene type and id that init read from the intent.
        personalViewModel.getPayWalletRecord(sceneType, recordId)
    }

    override fun initSubscribe() {
        personalViewModel.getPayWalletRecordResult.observe(this) {
            it ?: return@observe
            // On error a short toast is shown and nothing else on the screen changes.
            if (it.error != null) {
                Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show()
                return@observe
            }
            val getData = it.success
            if (getData != null) {
                try {
                    var status = ""
                    // Codes 1 down to -6 each map to a status string, and any other code leaves
                    // the status row blank.
                    when(getData.payStatus){
                        1->{status = getString(R.string.pay_success)}
                        0->{status = getString(R.string.wait_pay)}
                        -1->{status = getString(R.string.return_pay)}
                        -2->{status = getString(R.string.cancel_pay)}
                        -3->{status = getString(R.string.business_end)}
                        -4->{status = getString(R.string.business_time_out)}
                        -5->{status = getString(R.string.business_error)}
                        -6->{status = getString(R.string.no_enough_money)}
                    }
                    // This local String shadows the Int field of the same name. Only the text
                    // label is used below, and codes other than 1 to 3 give a blank.
                    var sceneType = ""
                    when(getData.sceneType){
                        1->{sceneType = getString(R.string.active)}
                        2->{sceneType = getString(R.string.expert_consulting)}
                        3->{sceneType = getString(R.string.change_recharge)}
                    }

                    var payType = ""
                    // Pay-type codes 1 to 3 map to a payment method name, and other codes give a
                    // blank.
                    when(getData.payType){
                        1->{payType = getString(R.string.wx_pay)}
                        2->{payType = getString(R.string.ali_pay)}
                        3->{payType = getString(R.string.wallet_pay)}

                    }
                    // Rows in fixed order: status, scene, order time, pay time, pay method and
                    // trade number. A missing pay time shows as an empty value.
                    list.add(MotionTarget("当前状态", status))
                    list.add(MotionTarget("收款项目", sceneType))
                    list.add(MotionTarget("下单时间", getData.createDate))
                    list.add(MotionTarget("付款时间", getData.payDate?.toString() ?: ""))
                    list.add(MotionTarget("支付方式", payType))
                    list.add(MotionTarget("交易单号", getData.outTradeNo))
                    adapter?.setList(list)

                    findViewById<TextView>(R.id.tv_name).text = getData.name ?: "无"
                    // Type 1 gets a plus sign and every other type gets a minus, so payAmount 5.0
                    // with type 2 shows "-5.0".
                    if (getData.type == 1){
                        findViewById<TextView>(R.id.tv_money).text = "+"+ getData.payAmount.toString()

                    }else{
                        findViewById<TextView>(R.id.tv_money).text = "-"+ getData.payAmount.toString()
                    }


                    // The avatar is circle-cropped, with the default head image shown while
                    // loading and if loading fails. A null head URL is passed as an empty string.
                    val options: RequestOptions = RequestOptions().circleCrop().placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)

                    Glide.with(this).load(getData.headUrl ?: "").apply(options).into(findViewById<ImageView>(R.id.iv_head))


                } catch (e: Exception) {
                    // Any exception while filling the views is printed, and the views keep
                    // whatever was set before it was thrown.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Left empty: this screen adds no listeners of its own.
     */
    override fun initListener() {
    }
}
