/*
 * Lists a student's bound smart ropes (deviceType 1) or cards (deviceType 2) in a two-column grid,
 * and ties each rope row to a Bluetooth connection. init picks the adapter and column count,
 * initData asks MineViewModel for the list, and the observers in initSubscribe rebuild the backing
 * list with a trailing footer and push it into the adapter. initView asks for location and
 * Bluetooth permissions, then registers the fragment as a connect listener. Tapping connect scans
 * for the row's MAC and connects when it is found, and the ConnectorListener callbacks reload the
 * list through onResume. onDestroy stops the scan and removes the listener.
 */
package com.obvera.parent.device

import android.Manifest
import android.util.Log
import android.view.Gravity
import android.widget.Button
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.obvera.commonui.R as CommonUiR
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.qrcode.ScannerActivity
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SkipManager
import com.obvera.commonutils.utils.SnackbarUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.common.CommonEnterActivity
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.DeviceBean
import com.lannozo.skip.sdk.bean.SearchResultBean
import com.lannozo.skip.sdk.listener.ConnectorListener
import com.lannozo.skip.sdk.listener.SearchListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.common_recycler_view.*

class DeviceFragment() : BaseFragment(), ConnectorListener {
    // Stores every value in the arguments bundle, so a fragment rebuilt by the system through the
    // no-arg constructor can still read them back through the getters below.
    constructor(deviceType: Int, studentId: Int, workId: Int, motionName: String, type: Int) : this() {
        arguments = bundleOf("deviceType" to deviceType, "studentId" to studentId, "workId" to workId, "motionName" to motionName, "type" to type)
    }
    // Each getter reads the bundle on every call. requireArguments throws if the fragment was
    // built with the no-arg constructor and never given a bundle.
    private val deviceType: Int get() = requireArguments().getInt("deviceType")
    private val studentId: Int get() = requireArguments().getInt("studentId")
    private val workId: Int get() = requireArguments().getInt("workId")
    // The !! throws if the bundle has no motionName. A non-blank value switches successful
    // connections to finishing this activity and opening CommonEnterActivity.
    val motionName: String get() = requireArguments().getString("motionName")!!
    val type: Int get() = requireArguments().getInt("type")

    // Lazy, so requireContext runs only on first use in initData or initSubscribe, after the
    // fragment is attached.
    private val mineViewModel by lazy {
        val factory = ParentViewModelFactory(requireContext())
        ViewModelProvider(this, factory).get(MineViewModel::class.java)
    }

    // Both init branches assign a DeviceAdapter here, which is why later code casts it back to
    // DeviceAdapter.
    private lateinit var adapter: BaseQuickAdapter<*, BaseViewHolder>
    private lateinit var list: ArrayList<DeviceBean>
    // Grid column count, set in init and read once when initView builds the GridLayoutManager.
    var spanCount = 0

    override fun setLayoutViewId(): Int {
        return R.layout.common_recycler_view
    }

    // Only deviceType 1 and 2 assign the lateinit adapter and list, so every later method relies
    // on one of those two values.
    override fun init() {
        when (deviceType) {
            1 -> {
                adapter = DeviceAdapter()
                list = ArrayList()
                spanCount = 2
            }
            2 -> {
                adapter = DeviceAdapter()
                list = ArrayList()
                (adapter as DeviceAdapter).addData(DeviceBean())
                spanCount = 2
            }
        }
    }

    override fun initView() {
        common_list.layoutManager =
            GridLayoutManager(requireActivity(), spanCount, GridLayoutManager.VERTICAL, false)
        common_list.adapter = adapter
        // The spinner stays on until an observer turns it off. While it is on, onResume skips its
        // reload, so the initial load comes from initData alone.
        common_swipe.isRefreshing = true

        //打开连接监听
        if (!PermissionX.isGranted(
                this.activity,
                "android.permission.ACCESS_FINE_LOCATION"
            ) || !PermissionX.isGranted(this.activity, "android.permission.BLUETOOTH")
            || !PermissionX.isGranted(this.activity, "android.permission.BLUETOOTH_ADMIN")
        ) {
            // Shown for 5000 ms at the top, only when at least one of the three permissions is
            // missing.
            SnackbarUtils.Custom(
                common_swipe,
                "蓝牙权限使用说明:在您授权蓝牙权限后，可以通过蓝牙信号接入智能跳绳设备，记录每次运动状态。",
                5000
            ).gravityFrameLayout(Gravity.TOP).show()
            // The first permanent denial only clears isFirstPermissionX. Later denials show the
            // dialog that sends the user to system settings.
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
                        // The listener is registered 1500 ms later on the list view's handler. The
                        // context check skips registration if the fragment was detached meanwhile.
                        common_list.postDelayed({
                            context?.let {
                                SkipManager.getBzlService(it)?.addConnectListener(this)
                            }
                        }, 1500)
                    } else {
                        // With any permission denied, the fragment is not registered, so onConnect
                        // and the other callbacks never reach it.
                        Kit.showErrorToast(CommonUiR.string.hint_denied_permission)
                    }
                }
        } else {
            // Permissions are already granted, so registration runs after the same 1500 ms delay
            // without a request.
            common_list.postDelayed({
                context?.let {
                    SkipManager.getBzlService(it)?.addConnectListener(this)
                }
            }, 1500)
        }


        if (!PermissionX.isGranted(
                this.activity,
                "android.permission.ACCESS_FINE_LOCATION"
            ) || !PermissionX.isGranted(this.activity, "android.permission.BLUETOOTH")
            || !PermissionX.isGranted(this.activity, "android.permission.BLUETOOTH_ADMIN")
        ) {
            SnackbarUtils.Custom(
                common_swipe,
                "蓝牙权限使用说明:在您授权蓝牙权限后，可以通过蓝牙信号接入智能跳绳设备，记录每次运动状态。",
                5000
            ).gravityFrameLayout(Gravity.TOP).show()
            PermissionX.init(this)
                .permissions(
                    Manifest.permission.ACCESS_FINE_LOCATION
                    ,Manifest.permission.BLUETOOTH
                    ,Manifest.permission.BLUETOOTH_ADMIN
                )
                .onForwardToSettings { scope, deniedList ->
                    if (isFirstPermissionX) {
                        // This flag is shared with the request above, so only the first denial
                        // across both requests skips the settings dialog.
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
                        common_list.postDelayed({
                            context?.let {
                                SkipManager.getBzlService(it)?.addConnectListener(this)
                            }
                        }, 1500)
                    } else {
                        Kit.showErrorToast(CommonUiR.string.hint_denied_permission)
                    }
                }
        } else {
            common_list.postDelayed({
                context?.let {
                    SkipManager.getBzlService(it)?.addConnectListener(this)
                }
            }, 1500)
        }
    }

    // The results come back through listBindDeviceResult or listBindCardResult, which are observed
    // in initSubscribe.
    override fun initData() {
        when (deviceType) {
            1 -> {
                mineViewModel.listBindDevice(1, studentId)

            }
            2 -> {
                mineViewModel.listBindCard(1, studentId)

            }
        }
    }

    override fun initListener() {
        // Pull-to-refresh clears the backing list and reloads. The swipe layout keeps its spinner
        // on until an observer turns it off.
        common_swipe.setOnRefreshListener {
            list.clear()
            initData()
        }
        // Only these child views are routed to the item-child click listener below.
        adapter.addChildClickViewIds(
            R.id.btn_connect,
            R.id.cv_smart_device,
            R.id.fl_identity_device,
            R.id.iv_delete
        )
        adapter.setOnItemChildClickListener { _, v, position ->
            val item = adapter.getItem(position) as DeviceBean
            when (v.id) {
                R.id.btn_connect -> {
                    //获取context
                    context?.also { context ->
                        //判断连接
                        if ((v as Button).text == getString(R.string.connect)) {
                            val state = SkipManager.getBzlService(context)
                            // When not connected, the fragment shows the loading dialog, remembers
                            // the target MAC and scans for 10000 ms. mSearchResponse connects when
                            // it sees that address. If the service is null, neither branch runs.
                            // If the rope is connected to a different MAC, nothing happens either.
                            if (state?.bleConnectState == false) {
                                RequestDialog.show(context)
                                selectedMac = item.mac
                                SkipManager.getBzlService(context)
                                    ?.startScanBleDevice(mSearchResponse, 10000, 1)
                            } else if (state?.bleConnectState == true && state?.connectedBleMac == item.mac) {
                                //如果是课程跳转的情况下，已经连接上就跳转
                                if (motionName.isNotBlank()) {
                                    // finish() only marks the activity to close, so the start call
                                    // after it still runs from a live activity.
                                    activity?.let { activity ->
                                        activity.finish()
                                        RequestDialog.dismiss(activity)
                                        SkipManager.getBzlService(activity)?.connectedBleMac?.let { urlMac ->
                                            CommonEnterActivity.start(activity, workId, type, motionName, 1, urlMac)
                                        }
                                    }
                                } else {
                                    RequestDialog.dismiss(context)
                                    Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT).show()
                                    // Marks only this row as connected (0) and redraws just that
                                    // position, without reloading.
                                    item.connectStatus = 0
                                    adapter.notifyItemChanged(position)
                                }
                            }
                        } else if (v.text == getString(R.string.disconnect)) {
                            val state = SkipManager.getBzlService(context)
                            // Disconnect acts only while connected. onDisconnect later dismisses
                            // the dialog and reloads the list.
                            if (state?.bleConnectState == true) {
                                RequestDialog.show(context)
                                try {
                                    SkipManager.getBzlService(context)?.disConnectDevice()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                // Once confirmed, the bound rope is unbound by id. The updateUnBindDeviceResult
                // observer then shows a toast and reloads.
                R.id.cv_smart_device -> {
                    val dialog = PromptDialog(activity)
                    dialog.setContent(getString(R.string.delete_device_prompt))
                    dialog.isShowCancel(true)
                    dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                        override fun onConfirm() {
                            mineViewModel.updateUnBindDevice(item.id)
                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }
                R.id.fl_identity_device -> {
                    // Only rows with type 1, such as the add-card placeholder built in the card
                    // observer, open the identity-card screen. studentId is passed as a string.
                    if (item.type == 1) {
                        context?.let {
                            AddIdentityDeviceActivity.start(it, studentId.toString())
                        }
                    }
                }
                // Once confirmed, the card is unbound by id. The updateUnBindCardResult observer
                // then shows a toast and reloads.
                R.id.iv_delete -> {
                    val dialog = PromptDialog(activity)
                    dialog.setContent(getString(R.string.delete_device_prompt))
                    dialog.isShowCancel(true)
                    dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                        override fun onConfirm() {
                            mineViewModel.updateUnBindCard(item.id)
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.show()
                }

            }
        }
        // A tap on a whole row dispatches on the row's deviceType: 1 opens AddDeviceActivity, 2
        // opens the scanner with request code 666, and other values do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when ((adapter as DeviceAdapter).getItem(position).deviceType) {
                1 -> {
                    activity?.let {
                        AddDeviceActivity.start(it, studentId)
                    }
                }
                2 -> {
                    activity?.let { ScannerActivity.start(it, 666) }
                }
            }
        }
    }

    override fun initSubscribe() {
        mineViewModel.listBindDeviceResult.observe(this, Observer { result ->
            result ?: return@Observer
            // Turning the spinner off lets later onResume calls reload again.
            common_swipe.isRefreshing = false
            result.error
            result.success?.let { response ->
                val footerBean = DeviceBean()
                footerBean.isNull = 0
                // The list is rebuilt from scratch on each result: server rows, then a footer made
                // with isNull = 0 as the last item.
                list.clear()
                //如果请求到数据
                if (response.isNotEmpty()) {
                    // list.addAll adds the same bean objects, so setDataToList also updates the
                    // connectStatus of the beans in response. Example: rows A (mac a) and B (mac
                    // b), with the rope connected to b, give the list [A status 1, B status 0,
                    // footer].
                    list.addAll(response)
                    list.add(footerBean)
                    //加载完成
                    setDataToList()
                    (adapter as DeviceAdapter).loadMoreModule.loadMoreComplete()
                    (adapter as DeviceAdapter).setList(list)
                    //如果有连接的就退出调整成功
                    response.forEach { bean ->
                        if (bean.connectStatus == 0) {
                            // In the course flow, the first bean with status 0 ends this observer
                            // through the return below, whether or not its MAC matches the live
                            // connection.
                            if (motionName.isNotBlank() && type > 0) {
                                activity?.let { activity ->
                                    if (bean.mac == SkipManager.getBzlService(activity)?.connectedBleMac
                                        && SkipManager.getBzlService(activity)?.bleConnectState == true) {
                                        Toast.makeText(activity, "连接成功", Toast.LENGTH_SHORT).show()
                                        RequestDialog.dismiss()
                                        activity.finish()
                                        SkipManager.getBzlService(activity)?.connectedBleMac?.let { urlMac ->
                                            CommonEnterActivity.start(activity, workId, type, motionName, 1, urlMac)
                                        }
                                    }
                                }
                                return@Observer
                            }
                        }
                    }
                } else {
                    // An empty result means no rope is bound, so any current rope connection is
                    // dropped.
                    activity?.let { activity ->
                        SkipManager.getBzlService(activity)?.disConnectDevice()
                    }
                    if (list.isEmpty()) {
                        // With no rows, only the footer is shown.
                        list.add(footerBean)
                        setDataToList()
                        (adapter as DeviceAdapter).setList(list)
                    } else {
                        (adapter as DeviceAdapter).loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })
        // The card list is built as an optional add-card placeholder, then the cards, then a
        // footer with deviceType 2.
        mineViewModel.listBindCardResult.observe(this, Observer { result ->
            result ?: return@Observer
            common_swipe.isRefreshing = false
            result.error
            result.success?.let { response ->
                var footerBean = DeviceBean()
                footerBean.deviceType = 2
                footerBean.isNull = 0
                var addCardBean = DeviceBean()
                addCardBean.deviceType = 2
                addCardBean.type = 1
                list.clear()
                //如果请求到数据
                if (response.isNotEmpty()) {
                    //只保留第一个type为1的条目
                    var typeOneCount = 0
                    // Each card gets deviceType 2, and every type-1 card after the first is
                    // removed in place, with the index held so the shifted item is checked next.
                    // Because of &&, the counter grows only for type 1. Example: types [1,0,1,1]
                    // leave [1,0] with typeOneCount 3.
                    var index = 0
                    while (index < response.size) {
                        val item = response[index]
                        item.deviceType = 2
                        if (item.type == 1 && ++typeOneCount > 1) {
                            response.removeAt(index)
                        } else {
                            index++
                        }
                    }
                    // With no type-1 card at all, the add-card placeholder (type 1) is put first.
                    if (typeOneCount <= 0) {
                        list.add(addCardBean)
                    }
                    list.addAll(response)
                    list.add(footerBean)
                    //加载完成
                    (adapter as DeviceAdapter).loadMoreModule.loadMoreComplete()
                    (adapter as DeviceAdapter).setList(list)
                } else {
                    // With no cards, the list shows the placeholder and the footer.
                    if (list.isEmpty()) {
                        list.add(addCardBean)
                        list.add(footerBean)
                        (adapter as DeviceAdapter).setList(list)
                    } else {
                        (adapter as DeviceAdapter).loadMoreModule.loadMoreEnd()
                    }
                }
            }
        })
        mineViewModel.updateUnBindCardResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error
            result.success?.let { response ->
                try {
                    // The server's success message is shown. onResume then reloads the list unless
                    // the spinner is showing.
                    Kit.showSuccessToast(response)
                    onResume()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        mineViewModel.updateUnBindDeviceResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error
            result.success?.let { response ->
                try {
                    // Same handling as card unbinding: a toast, then a reload through onResume.
                    Kit.showSuccessToast(response)
                    onResume()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }

    // Sets each row's connectStatus from the live Bluetooth state before setList. If the activity
    // is null, nothing changes. If the service is null, the state check fails, so every real row
    // gets status 1.
    private fun setDataToList() {
        activity?.let { activity ->
            if (SkipManager.getBzlService(activity)?.bleConnectState == true) {
                if (list.isNotEmpty()) {
                    list.forEach { bean ->
                        when {
                            // Only real rows get a status. The footer is marked with isNull = 0
                            // and keeps its own. Status 0 means connected.
                            bean.isNull != 0 -> bean.connectStatus =
                                if (bean.mac == SkipManager.getBzlService(activity)?.connectedBleMac) 0 else 1   //连接
                        }
                    }
                }
            } else {
                if (list.isNotEmpty()) {//未连接
                    list.forEach { bean ->
                        when {
                            bean.isNull != 0 -> bean.connectStatus = 1
                        }
                    }
                }
            }
        }
    }

    /************* 跳舞绳扫描  */
    private var isFirstPermissionX = true
    // Set when connect is tapped and compared with each scan result. While it is blank, found
    // devices are ignored.
    var selectedMac = ""

    private val mSearchResponse = object : SearchListener {
        // Matching uses exact string equality on the address. connectDevice is posted to the UI
        // thread and is skipped if the fragment has lost its activity.
        override fun onDeviceFounded(device: SearchResultBean) {
            Log.d(TAG, String.format("device for %s-%s-%d", device.name, device.address, device.rssi))
            if (selectedMac.isNotBlank() && device.address == selectedMac) {
                activity?.runOnUiThread {
                    activity?.let {
                        SkipManager.getBzlService(it)?.connectDevice(device.address)
                    }
                }
            }
        }

        override fun onSearchStopped() {
            // The scan ends either on the 10000 ms timeout or on a stop, and either way the
            // loading dialog closes. If the device was not found, no message is shown.
            RequestDialog.dismiss()
            Log.d(TAG, "onSearchStopped")
        }
    }

    /************* 跳舞绳连接  */
    override fun onConnect() {
        // Both tabs listen to the rope; only the smart-device tab acts, so one entry screen opens.
        if (deviceType != 1) return
        // In the course flow, this finishes the activity and opens the entry screen with the
        // connected MAC. Otherwise it reloads so the rows show the new state.
        activity?.let { activity ->
            Toast.makeText(activity, "连接成功", Toast.LENGTH_SHORT).show()
            RequestDialog.dismiss()
            if (motionName.isNotBlank()) {
                activity.finish()
                RequestDialog.dismiss(activity)
                SkipManager.getBzlService(activity)?.connectedBleMac?.let { urlMac ->
                    CommonEnterActivity.start(activity, workId, type, motionName, 1, urlMac)
                }
            } else {
                onResume()
            }
        }
    }
    // The failure code is not used; the user sees one generic toast.
    override fun onConnectFailed(code: Int) {
        activity?.let { activity ->
            Toast.makeText(activity, "连接失败", Toast.LENGTH_SHORT).show()
            RequestDialog.dismiss()
        }
    }
    // The reload lets setDataToList mark every row as not connected.
    override fun onDisconnect() {
        activity?.let { activity ->
            RequestDialog.dismiss()
            onResume()
        }
    }
    override fun onResume() {
        super.onResume()
        // The synthetic view is null before the view exists and after it is destroyed, so the
        // reload runs only while the view is alive and no refresh is running.
        if (common_swipe != null) {
            if (!common_swipe.isRefreshing) {
                list.clear()
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.let {
            // Stops any running scan and drops the connect listener, so neither scan nor connect
            // callbacks reach a destroyed fragment.
            SkipManager.getBzlService(it)?.stopScan()
            SkipManager.getBzlService(it)?.removeConnectListener(this)
        }
    }


    companion object{
        /**
         * Log tag used by the scan callbacks.
         */
        private const val TAG = "DeviceFragment"
    }
}
