/*
 * Shows nearby Bluetooth devices from a scan and binds the tapped one to the id passed in. Startup
 * waits 1000 ms after the views exist, registers this activity as a connection listener and starts
 * a scan. If location or Bluetooth permissions are missing, it requests them before scanning. Each
 * scan clears two parallel lists, and found devices are added to both, deduplicated by address,
 * then pushed to the adapter. A tap shows a request dialog and asks the view model to update the
 * binding. A bind result or a connect callback closes the screen; otherwise a 60-second runnable
 * dismisses the dialog.
 */
package com.obvera.parent.device

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SkipManager
import com.obvera.commonutils.utils.SnackbarUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.lannozo.skip.sdk.bean.SearchResultBean
import com.lannozo.skip.sdk.listener.ConnectorListener
import com.lannozo.skip.sdk.listener.SearchListener
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_list_device.*

class DeviceListActivity : BaseActivity(), ConnectorListener {

    // Addresses of devices already shown, kept in step with deviceList so that a device reported
    // twice during one scan is added only once.
    private var deviceAddressList: ArrayList<String> = ArrayList<String>()
    private var deviceList: ArrayList<SearchResultBean> = ArrayList<SearchResultBean>()
    var deviceListAdapter: DeviceListAdapter? = null
    // Binding target for updateBindDevice. init replaces the -1 starting value with the "id" extra
    // set by start, or with 0 when that extra is missing.
    var id: Int = -1
    var selectedMac: String = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_list_device
    }

    companion object {
        private const val TAG = "DeviceListActivity"

        fun start(context: Context, id: Int) {
            val intent = Intent(context, DeviceListActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun init() {
        id = intent.getIntExtra("id",0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.device)
        deviceListAdapter = DeviceListAdapter()
        rv_devices.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        rv_devices.adapter = deviceListAdapter
        deviceListAdapter?.setList(deviceList)
    }

    override fun initData() {
        // Deferred by 1000 ms through the RecyclerView's handler, so the listener registration,
        // the refresh spinner and the first scan all happen after this delay.
        rv_devices.postDelayed({
            SkipManager.getBzlService(this)?.let { it1 ->
                it1.addConnectListener(this)
            }
            swipeRefreshLayout.isRefreshing = true
            scanDevice()
        }, 1000)
    }


    override fun initListener() {
        swipeRefreshLayout.setOnRefreshListener {
            scanDevice()
        }
        // Each tap shows the dialog and sends the tapped address for binding if it isn't blank. It
        // also restarts the 60000 ms timeout, so only the latest tap's timer can dismiss the
        // dialog.
        deviceListAdapter?.setOnItemClickListener { adapter, view, position ->
            RequestDialog.show(this)
            selectedMac = deviceListAdapter?.getItem(position)?.address.toString()
            if (selectedMac.isNotBlank()) {
                mineViewModel.updateBindDevice(this, selectedMac, id,1)
            }
            rv_devices.removeCallbacks(runnable)
            rv_devices.postDelayed(runnable, 60000)
        }


    }

    override fun initSubscribe() {
        // Null results are ignored, and an error only dismisses the dialog, leaving the screen
        // open. A non-null success shows a toast, finishes the activity and dismisses the dialog;
        // exceptions from those steps are printed rather than thrown.
        mineViewModel.updateBindDeviceResult.observe(this, {
            if (it == null) {
                return@observe
            }

            if (it.error != null) {
                RequestDialog.dismiss()

            }

            if (it.success?.toString()?.let {
                    try {
                        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()

                        finish()
                        RequestDialog.dismiss(this)

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }


                } != null) {

            }
        })
    }

    // Lazy, so the view model is built on first use, in initSubscribe or on a row tap.
    private val mineViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(this))[MineViewModel::class.java] }

    // Closes the request dialog when neither a bind result nor a connect callback has done so
    // within 60000 ms of the last tap.
    var runnable = Runnable {
        RequestDialog.dismiss()
    }

    // Lets the first forward-to-settings callback pass silently; from the second one on, a dialog
    // points the user to system settings.
    private var isFirstPermissionX = true
    private fun scanDevice(){
        // Scanning needs all three permissions. If any is missing, a snackbar explains the
        // Bluetooth use for 5000 ms at the top while PermissionX asks for them. The scan runs only
        // when all are granted; otherwise the spinner stops and an error toast appears.
        if (!PermissionX.isGranted(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) || !PermissionX.isGranted(this, Manifest.permission.BLUETOOTH)
            || !PermissionX.isGranted(
                this,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        ) {
            SnackbarUtils.Custom(
                titleTv,
                "蓝牙权限使用说明:在您授权蓝牙权限后，可以通过蓝牙信号接入智能跳绳设备，记录每次运动状态。",
                5000
            ).gravityFrameLayout(Gravity.TOP).show()

            PermissionX.init(this)
                .permissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
                .onForwardToSettings { scope, deniedList ->
                    if (isFirstPermissionX) {
                        isFirstPermissionX = false
                    } else {
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            "您需要去设置中手动开启权限",
                            "确定",
                            "取消"
                        )
                    }
                }
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        // Both lists are cleared together before each scan, so a refresh rebuilds
                        // the list and the address check stays in step with the rows.
                        if (deviceAddressList.isNotEmpty()) deviceAddressList.clear()
                        if (deviceList.isNotEmpty()) {
                            deviceList.clear()
                            deviceListAdapter?.notifyDataSetChanged()
                        }
                        // Same arguments as the already-granted branch: 10 * 1000 = 10000 and 1.
                        SkipManager.getBzlService(this)
                            ?.startScanBleDevice(mSearchResponse, 10 * 1000, 1)
                    } else {
                        swipeRefreshLayout.isRefreshing = false
                        Kit.showErrorToast(com.obvera.commonui.R.string.hint_denied_permission)
                    }
                }

        } else {
            if (deviceAddressList.isNotEmpty()) deviceAddressList.clear()
            if (deviceList.isNotEmpty()) {
                deviceList.clear()
                deviceListAdapter?.notifyDataSetChanged()
            }
            SkipManager.getBzlService(this)
                ?.startScanBleDevice(mSearchResponse, (1000 * 10), 1)
        }

    }


    private val mSearchResponse = object : SearchListener {
        override fun onDeviceFounded(device: SearchResultBean) {
            Log.d(TAG, String.format("device for %s-%s-%d", device.name, device.address, device.rssi))
            runOnUiThread {
                // Runs on the UI thread, so the lists and adapter change only there. Example:
                // address A reported twice adds one row, because the second report fails the
                // contains check.
                if (!deviceAddressList.contains(device.address)) {
                    deviceList.add(device)
                    deviceAddressList.add(device.address)
                    deviceListAdapter?.setList(deviceList)
                }
            }
        }

        // Ends the pull-to-refresh spinner started by initData or a swipe.
        override fun onSearchStopped() {
            if (swipeRefreshLayout.isRefreshing)
                swipeRefreshLayout.isRefreshing = false
            Log.d(TAG, "onSearchStopped")
        }


    }

    // A connection is handled like a successful bind: toast, close the screen, dismiss the dialog.
    override fun onConnect() {
        Toast.makeText(this, "连接成功", Toast.LENGTH_SHORT).show()
        finish()
        RequestDialog.dismiss(this)
    }

    override fun onDisconnect() {

    }

    // Only a toast is shown. The screen stays open, and the dialog remains until the 60000 ms
    // runnable fires or a later result arrives.
    override fun onConnectFailed(code: Int) {
        Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Drops a pending dialog timeout so it cannot fire after destruction. It then stops any
        // running scan and unregisters the connect listener added in initData.
        rv_devices.removeCallbacks(runnable)
        super.onDestroy()
        SkipManager.getBzlService(this)?.stopScan()
        SkipManager.getBzlService(this)?.removeConnectListener(this)
    }
}
