/*
 * Shows one wallet payment record. `start` packs a scene type and a record id into the intent,
 * `init` reads them back, and `initData` asks MineViewModel for the record using both. The result
 * arrives through getPayWalletRecordResult. There, `initSubscribe` turns the numeric status, scene
 * and pay-type codes into localized text, builds label/value rows for WalletDetailAdapter, and
 * fills the header with name, signed amount and a circular avatar. An error in the result is shown
 * as a toast, and the record is still rendered if a success value is present too.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.MotionTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * 消费明细详情
 */
class WalletDetailActivity : BaseActivity() {
    private val TAG = "WalletDetailActivity"

    var adapter: WalletDetailAdapter? = null
    /**
     * The record id and scene type come from the launching intent and default to 0 when an extra
     * is missing. Both are passed unchanged to getPayWalletRecord.
     */
    private var id: Int = 0
    private var sceneType: Int = 0
    /**
     * Holds the label/value rows given to the adapter, appended in the fixed order built in
     * initSubscribe.
     */
    var list: ArrayList<MotionTarget> = arrayListOf()

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        ).get(MineViewModel::class.java)
    }

    companion object {
        fun start(context: Context, sceneType: Int, id: Int) {
            val intent = Intent(context, WalletDetailActivity::class.java)
            // These extra keys must match the ones `init` reads; otherwise the record is requested
            // with id and scene type 0.
            intent.putExtra("sceneType", sceneType)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId() = R.layout.activity_wallet_detail

    override fun init() {
        sceneType = intent.getIntExtra("sceneType", 0)
        id = intent.getIntExtra("id", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.order_detail)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        adapter = WalletDetailAdapter()
        findViewById<RecyclerView>(R.id.rv_details).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_details).adapter = adapter
    }

    override fun initData() {
        mineViewModel.getPayWalletRecord(sceneType, id)
    }

    override fun initListener() {
    }

    override fun initSubscribe() {
        mineViewModel.getPayWalletRecordResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            if (error != null) Kit.showErrorToast(error)
            val success = it.success
            if (success != null) {
                try {
                    var stateStr = ""
                    // A status code with no branch here leaves stateStr empty, so the status row
                    // shows a blank value instead of failing. For example, payStatus -3 maps to
                    // R.string.business_end.
                    when (success.payStatus) {
                        -1 -> {
                            stateStr = getString(R.string.return_pay)
                        }
                        -2 -> {
                            stateStr = getString(R.string.cancel_pay)
                        }
                        -3 -> {
                            stateStr = getString(R.string.business_end)
                        }
                        -4 -> {
                            stateStr = getString(R.string.business_time_out)
                        }
                        -5 -> {
                            stateStr = getString(R.string.business_error)
                        }
                        -6 -> {
                            stateStr = getString(R.string.no_enough_money)
                        }
                        0 -> {
                            stateStr = getString(R.string.wait_pay)
                        }
                        1 -> {
                            stateStr = getString(R.string.pay_success)
                        }
                    }
                    // Scene and pay-type codes 1 to 3 map to fixed strings; any other code also
                    // yields an empty value.
                    var sceneStr = ""
                    when (success.sceneType) {
                        1 -> {
                            sceneStr = getString(R.string.active)
                        }
                        2 -> {
                            sceneStr = getString(R.string.expert_consulting)
                        }
                        3 -> {
                            sceneStr = getString(R.string.change_recharge)
                        }
                    }
                    var payTypeStr = ""
                    when (success.payType) {
                        1 -> {
                            payTypeStr = getString(R.string.wechat)
                        }
                        2 -> {
                            payTypeStr = getString(R.string.ali)
                        }
                        3 -> {
                            payTypeStr = getString(R.string.balance)
                        }
                    }
                    list.add(MotionTarget("当前状态", stateStr))
                    list.add(MotionTarget("收款项目", sceneStr))
                    list.add(MotionTarget("下单时间", success.createDate))
                    list.add(
                        MotionTarget(
                            "付款时间",
                            if (null == success.payDate) "" else success.payDate.toString()
                        )
                    )
                    list.add(MotionTarget("支付方式", payTypeStr))
                    list.add(MotionTarget("交易单号", success.outTradeNo))
                    // Rows reach the screen only through this call; the header views below are set
                    // directly by id rather than through the adapter.
                    adapter?.setList(list)
                    findViewById<TextView>(R.id.tv_name).text = success.name ?: "无"
                    // Type 1 gets a plus sign and every other type a minus, so a payAmount of 12.5
                    // shows as +12.5 or -12.5.
                    if (success.type == 1) {
                        findViewById<TextView>(R.id.tv_money).text = "+${success.payAmount}"
                    } else {
                        findViewById<TextView>(R.id.tv_money).text = "-${success.payAmount}"
                    }
                    // The default head drawable shows while the avatar loads and when loading
                    // fails, and the loaded image is cropped to a circle.
                    val options: RequestOptions =
                        RequestOptions().circleCrop().placeholder(R.drawable.default_head)
                            .error(R.drawable.default_head)
                    Glide.with(this).load(success.headUrl ?: "")
                        .apply(options)
                        .into(findViewById<ImageView>(R.id.iv_head))
                } catch (e: java.lang.Exception) {
                    // An exception while building rows or views is only printed, so a failure
                    // part-way can leave later rows or header views unset.
                    e.printStackTrace()
                }
            }
        }
    }
}
