/*
 * Settings screen that shows the user's amount. initData asks mineViewModel for the amount, and
 * onResume calls initData again so the value refreshes each time the screen returns to the
 * foreground. The getUserAmountResult observer writes a non-null success value into money_tv.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel

class SettingParentActivity : BaseActivity() {

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_setting_parent
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        // Shows the shared title bar with the settings title, and colors its background to match
        // the page.
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.setting)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
    }

    override fun initData() {
        mineViewModel.getUserAmount()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_wallet).setOnClickListener {

        }
    }

    override fun initSubscribe() {
        mineViewModel.getUserAmountResult.observe(this) {
            if (it == null) return@observe
            val data = it.success
            if (data != null) {
                try {
                    findViewById<TextView>(R.id.money_tv).text = data.toDouble().toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    companion object {
        private const val TAG = "SettingActivity"
        fun start(context: Context) {
            val starter = Intent(context, SettingParentActivity::class.java)
            context.startActivity(starter)
        }
    }
}
