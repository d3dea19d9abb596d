/*
 * Adds a device for the id passed in by start. Scanning a code sends its text, with that id, to
 * the view model's updateBindDevice. The observed result shows a toast and closes the page on
 * success, and only dismisses the request dialog on error. The nearby button instead hands the id
 * to DeviceListActivity and closes this page.
 */
package com.obvera.parent.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel

/**
 *
 * description: 添加设备页面
 */
class AddDeviceActivity : BaseActivity() {
    /**
     * Created on first use through ParentViewModelFactory; the provider keeps one MineViewModel
     * per activity, so the subscription and the scan result use the same instance.
     */
    private val mineViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java) }
    var id = -1

    override fun setLayoutViewId(): Int = R.layout.activity_add_device

    override fun init() {
        // Without the extra this gives 0, not the initial -1.
        id = intent.getIntExtra("id",0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.device)
    }

    override fun initData() {}

    override fun initListener() {
        // Request code 10086 must match the check in onActivityResult, which is where the scanned
        // text comes back.
        findViewById<Button>(R.id.btn_manual_entry).setOnClickListener {
            //调用扫一扫
            ScannerActivity.start(this,10086)
        }

        findViewById<Button>(R.id.btn_find_nearby).setOnClickListener {
            finish()
            DeviceListActivity.start(this, id)
        }
    }

    override fun initSubscribe() {
        //绑定设备
        mineViewModel.updateBindDeviceResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            // On failure only the dialog is closed, and the page stays open.
            result.error?.let {
                RequestDialog.dismiss()
            }
            result.success?.let {
                try {
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
                    finish()
                    RequestDialog.dismiss(this)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or a null intent does nothing; otherwise the resultString extra goes to
        // updateBindDevice with the id and 1.
        if(requestCode == 10086){
            if(resultCode == Activity.RESULT_OK){
                if (data != null) {
                    val resultString = data.getSerializableExtra("resultString") as String
                    mineViewModel.updateBindDevice(this,resultString,id,1)
                }
            }
        }
    }

    companion object {
        private const val TAG = "AddDeviceActivity"
        fun start(activity: Context, id: Int) {
            val intent = Intent(activity, AddDeviceActivity::class.java)
            intent.putExtra("id",id)
            activity.startActivity(intent)
        }
    }
}
