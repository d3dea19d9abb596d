/*
 * Runs one BLE link to a rope device for the SDK: scanning, connecting by MAC, service discovery,
 * enabling notifications, writing commands, and reconnecting after unplanned drops. Each GATT
 * callback is re-posted to the main-thread handler, so the handle methods and the write queue all
 * work on the main thread. A connection moves from connectGatt to handleConnectionStateChange to
 * discoverServices, then to handleServicesDiscovered, which writes the notification descriptor,
 * and then to handleNotificationEnabled, which marks the link ready for commands. MessageManager's
 * commands arrive through writeData and go out one at a time, and device notifications go back to
 * MessageManager.handleCommand. closeGatt resets all link state and fails any pending writes.
 */
package com.lannozo.skip.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lannozo.skip.sdk.bean.SearchResultBean;
import com.lannozo.skip.sdk.listener.AllMsgListener;
import com.lannozo.skip.sdk.listener.BasicListener;
import com.lannozo.skip.sdk.listener.DeviceResponseListener;
import com.lannozo.skip.sdk.listener.OnBleConnectStatusListener;
import com.lannozo.skip.sdk.listener.SearchListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙操作管理：搜索、按mac连接和断开、自动重连；设备通知交给MessageManager，MessageManager的命令写入设备
 */
class BzlOperateManager {
    private static final String TAG = "BzlOperateManager";
    /**
     * Client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it makes
     * the device send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds before mReconnectRunnable fires after a lost or failed connection;
     * onConnectionLost removes any pending run before posting, so repeated losses never stack
     * reconnects.
     */
    private static final long RECONNECT_DELAY = 3000;      //自动重连间隔
    /**
     * Passed to onResponse only by failWrite; nothing in this class reports a success value.
     */
    private static final int RESPONSE_FAIL = 2;             //DeviceResponseListener 失败
    /**
     * Lazily created singleton, guarded by the synchronized getter.
     */
    private static BzlOperateManager instance;

    /**
     * Holds the application context, so the static singleton does not keep the caller's Activity
     * alive.
     */
    private final Context mContext;
    /**
     * Gatt callbacks arrive on a binder thread; they are handed to the main thread, where all state
     * here is kept and where the listeners (screens) run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with writeData as its write callback, so every command it produces returns through
     * this class's queue.
     */
    private final MessageManager mMessageManager;
    /**
     * Only one status listener is held; setting a new one replaces the old one.
     */
    private OnBleConnectStatusListener mConnectStatusListener;
    private AllMsgListener mAllMsgListener;

    /**
     * Guards stopScan against a second stop and makes onScanResult drop results that arrive after
     * a stop.
     */
    private boolean isScanning;
    /**
     * Cleared on each stop, so onSearchStopped reaches a given listener only once per scan.
     */
    private SearchListener mSearchListener;
    //搜索到的设备，连接时取名称和信号强度
    private final Map<String, SearchResultBean> mSearchResults = new HashMap<>();

    /**
     * The current connection attempt, non-null from connectGatt until closeGatt; callbacks compare
     * their gatt against it to drop events from closed connections.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Found in handleServicesDiscovered and set back to null by closeGatt.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean isLinkConnected;            //链路已连接
    private boolean isCharacteristicConnected;  //服务已发现且通知已打开
    private boolean isDisconnecting;            //主动断开，不自动重连
    /**
     * When null, automatic reconnect is off.
     */
    private String mAutoReconnectMac;

    /**
     * FIFO of commands waiting while another write is in flight; it only fills while the link is
     * characteristic-connected.
     */
    private final LinkedList<WriteTask> mWriteQueue = new LinkedList<>();
    /**
     * The write handed to GATT and waiting for onCharacteristicWrite; while it is non-null
     * writeNext sends nothing, so at most one write is outstanding.
     */
    private WriteTask mCurrentWrite;

    /**
     * Pairs the command bytes with the listener that is told of failure.
     */
    private static class WriteTask {
        final byte[] cmd;
        final DeviceResponseListener listener;

        WriteTask(byte[] cmd, DeviceResponseListener listener) {
            this.cmd = cmd;
            this.listener = listener;
        }
    }

    /**
     * Posted with the scan time, so the scan ends by itself.
     */
    private final Runnable mStopScanRunnable = this::stopScan;

    /**
     * Reconnects only while auto reconnect is still on and no connection exists; if the user
     * connected manually during the delay, mBluetoothGatt is non-null and this run does nothing.
     */
    private final Runnable mReconnectRunnable = () -> {
        if (mAutoReconnectMac != null && mBluetoothGatt == null) {
            connectBleDeviceByMac(mAutoReconnectMac);
        }
    };

    /**
     * The first call fixes the context; later calls ignore their argument.
     */
    static synchronized BzlOperateManager getBzlOperateManagerInstance(Context context) {
        if (instance == null) {
            instance = new BzlOperateManager(context.getApplicationContext());
        }
        return instance;
    }

    private BzlOperateManager(Context context) {
        mContext = context;
        mMessageManager = new MessageManager(this::writeData);
    }

    void setBleConnectStatusListener(OnBleConnectStatusListener listener) {
        mConnectStatusListener = listener;
    }

    void setAllMsgListener(AllMsgListener listener) {
        mAllMsgListener = listener;
    }

    void setBasicListener(BasicListener listener) {
        mMessageManager.setBasicListener(listener);
    }

    MessageManager getMessageManager() {
        return mMessageManager;
    }

    /**
     * Looked up on each call; returns null when the device has no Bluetooth service.
     */
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * 搜索设备，time毫秒后停止；蓝牙未打开时不搜索，requestOpenBT为1时请求用户打开蓝牙
     */
    void startScanBleDevice(SearchListener listener, int time, int requestOpenBT) {
        BluetoothAdapter adapter = getAdapter();
        // With Bluetooth off or missing, the listener gets onSearchStopped at once and never gets
        // onDeviceFounded.
        if (adapter == null || !adapter.isEnabled()) {
            if (adapter != null && requestOpenBT == 1) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // NEW_TASK is required because mContext is the application context, not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            if (listener != null) listener.onSearchStopped();
            return;
        }
        // Ends any earlier scan first, so its listener gets onSearchStopped before the new
        // listener is stored.
        stopScan();
        isScanning = true;
        mSearchListener = listener;
        // time is in milliseconds, so 10000 stops the scan after ten seconds, and 0 or less stops
        // it on the next main-loop pass.
        mHandler.postDelayed(mStopScanRunnable, time);
        adapter.getBluetoothLeScanner().startScan(mScanCallback);
    }

    /**
     * 停止搜索，搜索监听收到onSearchStopped
     */
    void stopScan() {
        // Removed before the isScanning check, so a manual stop always cancels the timer.
        mHandler.removeCallbacks(mStopScanRunnable);
        if (!isScanning) return;
        isScanning = false;
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(mScanCallback);
        // The field is cleared before the call, so a listener that starts a new scan from
        // onSearchStopped keeps its new listener.
        SearchListener listener = mSearchListener;
        mSearchListener = null;
        if (listener != null) listener.onSearchStopped();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!isScanning) return;
            BluetoothDevice device = result.getDevice();
            // Prefers the name from the advert's scan record and falls back to the name cached for
            // the device.
            String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
            SearchResultBean bean = new SearchResultBean();
            bean.setName(name != null ? name : device.getName());
            bean.setAddress(device.getAddress());
            bean.setRssi(result.getRssi());
            // Keyed by address, so repeated adverts overwrite the entry with the latest RSSI; the
            // connect callbacks read name and RSSI from here.
            mSearchResults.put(bean.getAddress(), bean);
            if (mSearchListener != null) mSearchListener.onDeviceFounded(bean);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // stopScan also sends onSearchStopped, so a failed scan ends like a timed-out one.
            Log.e(TAG, "搜索失败----errorCode==" + errorCode);
            stopScan();
        }
    };

    /**
     * 按mac地址连接设备，已有的连接先断开
     */
    void connectBleDeviceByMac(String mac) {
        if (mBluetoothGatt != null) {
            // The MAC and the ready flag are read before closeGatt clears them; onBleDisconnect is
            // sent only if the old link had reached the characteristic-connected state.
            String oldMac = getConnectedBleMac();
            boolean wasConnected = isCharacteristicConnected;
            closeGatt();
            if (wasConnected && mConnectStatusListener != null) mConnectStatusListener.onBleDisconnect(oldMac);
        }
        // Cleared so that a failure of this new attempt can schedule a reconnect.
        isDisconnecting = false;
        BluetoothAdapter adapter = getAdapter();
        // checkBluetoothAddress accepts only upper-case colon form such as 00:11:22:AA:BB:CC, so a
        // lower-case MAC is reported as onBleConnectFailed(GATT_FAILURE).
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            onConnectionLost(mac, false, BluetoothGatt.GATT_FAILURE);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // From API 23 TRANSPORT_LE forces an LE link on dual-mode devices; autoConnect false makes
        // this a direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * 断开当前连接，断开后不自动重连
     */
    void disBleDeviceByMac() {
        // Cancels a pending reconnect even when there is no connection.
        mHandler.removeCallbacks(mReconnectRunnable);
        if (mBluetoothGatt == null) return;
        // Makes onConnectionLost skip rescheduling; it stays set until the next
        // connectBleDeviceByMac.
        isDisconnecting = true;
        // A half-open attempt is closed directly, and in that case the status listener gets no
        // callback at all.
        if (isLinkConnected) {
            //断开结果在onConnectionStateChange中处理
            mBluetoothGatt.disconnect();
        } else {
            //尚未连上：取消连接
            closeGatt();
        }
    }

    /**
     * 开启自动重连：连接意外断开或连接失败后，每隔RECONNECT_DELAY重连mac
     */
    void startAutoReconnect(String mac) {
        // Only stores the MAC; the first reconnect is scheduled by the next lost or failed
        // connection.
        mAutoReconnectMac = mac;
    }

    void stopAutoReconnect() {
        mAutoReconnectMac = null;
        mHandler.removeCallbacks(mReconnectRunnable);
    }

    String getConnectedBleName() {
        if (mBluetoothGatt == null) return null;
        // Uses the scan cache when the device was seen in a scan, else the name cached for the
        // device.
        SearchResultBean bean = mSearchResults.get(getConnectedBleMac());
        return bean != null ? bean.getName() : mBluetoothGatt.getDevice().getName();
    }

    String getConnectedBleMac() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getDevice().getAddress();
    }

    private int getRssi(String mac) {
        SearchResultBean bean = mSearchResults.get(mac);
        // Returns 0 when the device was never seen in a scan.
        return bean == null ? 0 : bean.getRssi();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Each callback is re-posted to mHandler, so the handle methods run in order on the
            // main thread and read state without locks.
            mHandler.post(() -> handleConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(() -> handleServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(() -> handleNotificationEnabled(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(() -> {
                // Ignores a stale gatt, or a write completion when no write is in flight.
                if (gatt != mBluetoothGatt || mCurrentWrite == null) return;
                // A failed status fails the listener; in either case the slot is freed and the
                // next queued command is sent.
                if (status != BluetoothGatt.GATT_SUCCESS) failWrite(mCurrentWrite);
                mCurrentWrite = null;
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Filtered on the binder thread, so frames from other characteristics are never
            // posted.
            if (!YakConstantEnum.YAK_NOTIFY_UUID.equals(characteristic.getUuid())) return;
            //复制：特征值在主线程处理前可能被下一条通知改写
            final byte[] data = characteristic.getValue().clone();
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) return;
                if (mAllMsgListener != null) mAllMsgListener.onMsg(data);
                mMessageManager.handleCommand(data);
            });
        }
    };

    private void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        //已关闭的旧连接的回调不再处理
        if (gatt != mBluetoothGatt) return;
        String mac = gatt.getDevice().getAddress();
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            isLinkConnected = true;
            // Fires at link level before discovery, so commands would still fail at this point.
            if (mConnectStatusListener != null) mConnectStatusListener.onBleConnected(mac, getRssi(mac));
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            // Decides between disconnect and connect failed. For example, a link that came up but
            // lacked the service reaches here with status 0 and STATE_DISCONNECTED, so it reports
            // onBleConnectFailed(0) after an earlier onBleConnected.
            boolean wasConnected = isCharacteristicConnected;
            closeGatt();
            onConnectionLost(mac, wasConnected, status);
        }
    }

    /**
     * 连接断开（wasConnected）或连接失败时通知，并按需安排自动重连
     */
    private void onConnectionLost(String mac, boolean wasConnected, int status) {
        if (mConnectStatusListener != null) {
            if (wasConnected) {
                mConnectStatusListener.onBleDisconnect(mac);
            } else {
                mConnectStatusListener.onBleConnectFailed(status);
            }
        }
        // A user disconnect or a disabled auto reconnect schedules nothing; otherwise exactly one
        // run is pending.
        if (!isDisconnecting && mAutoReconnectMac != null) {
            mHandler.removeCallbacks(mReconnectRunnable);
            mHandler.postDelayed(mReconnectRunnable, RECONNECT_DELAY);
        }
    }

    private void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != mBluetoothGatt) return;
        // Needs the service, a notify characteristic that has the configuration descriptor, and
        // the write characteristic.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(YakConstantEnum.YAK_SERVICE_UUID) : null;
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(YakConstantEnum.YAK_NOTIFY_UUID);
        BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        mWriteCharacteristic = service == null ? null : service.getCharacteristic(YakConstantEnum.YAK_WRITE_UUID);
        // setCharacteristicNotification only turns on local delivery, and the descriptor write
        // below tells the device to send notifications.
        if (config == null || mWriteCharacteristic == null || !gatt.setCharacteristicNotification(notify, true)) {
            //不是跳绳设备
            Log.e(TAG, "未找到跳绳服务");
            // This disconnect comes back through handleConnectionStateChange and is reported as a
            // failed connection.
            gatt.disconnect();
            return;
        }
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(config)) gatt.disconnect();
    }

    private void handleNotificationEnabled(BluetoothGatt gatt, int status) {
        // Only the first successful descriptor write marks the link ready; later ones are ignored.
        if (gatt != mBluetoothGatt || isCharacteristicConnected) return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // The disconnect is then reported as a failure, because isCharacteristicConnected is
            // still false.
            gatt.disconnect();
            return;
        }
        isCharacteristicConnected = true;
        String mac = gatt.getDevice().getAddress();
        if (mConnectStatusListener != null) mConnectStatusListener.onCharacteristicConnected(mac, getRssi(mac));
        writeNext();
    }

    /**
     * MessageManager的命令：排队逐条写入设备；未连接或写入失败时回调失败
     */
    private void writeData(byte[] cmd, DeviceResponseListener listener) {
        WriteTask task = new WriteTask(cmd, listener);
        // A command sent before onCharacteristicConnected fails at once instead of waiting in the
        // queue.
        if (!isCharacteristicConnected) {
            failWrite(task);
            return;
        }
        mWriteQueue.add(task);
        writeNext();
    }

    private void writeNext() {
        // Loops so that a command the stack rejects fails, and the next one is tried in the same
        // call; the loop stops once one write is accepted.
        while (mCurrentWrite == null && isCharacteristicConnected && !mWriteQueue.isEmpty()) {
            WriteTask task = mWriteQueue.poll();
            mWriteCharacteristic.setValue(task.cmd);
            if (mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
                //写完在onCharacteristicWrite中继续下一条
                mCurrentWrite = task;
            } else {
                failWrite(task);
            }
        }
    }

    private void failWrite(WriteTask task) {
        if (task.listener != null) task.listener.onResponse(RESPONSE_FAIL);
    }

    /**
     * Fields are cleared before any listener is called, so a listener that calls writeData from
     * onResponse gets an immediate failure instead of queueing on a dead link.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        mBluetoothGatt = null;
        mWriteCharacteristic = null;
        isLinkConnected = false;
        isCharacteristicConnected = false;
        WriteTask current = mCurrentWrite;
        mCurrentWrite = null;
        // The in-flight write fails first, then the queued writes fail in FIFO order.
        if (current != null) failWrite(current);
        while (!mWriteQueue.isEmpty()) failWrite(mWriteQueue.poll());
    }
}
