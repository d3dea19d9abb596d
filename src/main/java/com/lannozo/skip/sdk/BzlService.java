package com.lannozo.skip.sdk;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lannozo.skip.sdk.listener.AllMsgListener;
import com.lannozo.skip.sdk.listener.BasicListener;
import com.lannozo.skip.sdk.listener.ConnectorListener;
import com.lannozo.skip.sdk.listener.CountdownListener;
import com.lannozo.skip.sdk.listener.CountdownNumberListener;
import com.lannozo.skip.sdk.listener.DeviceBasicInfoListener;
import com.lannozo.skip.sdk.listener.DeviceBatteryInfoListener;
import com.lannozo.skip.sdk.listener.DeviceResponseListener;
import com.lannozo.skip.sdk.listener.HistoryDataListener;
import com.lannozo.skip.sdk.listener.OnBleConnectStatusListener;
import com.lannozo.skip.sdk.listener.SearchListener;

import java.util.ArrayList;

/**
 * 手环服务
 */
public class BzlService extends Service implements OnBleConnectStatusListener {
    private static final String SDK_VERSION = "2.3";
    private static final int SDK_VERSION_CODE = 71;
    private static final String TAG = "BzlWristbandService";
    /**
     * Binder handed to every client from onBind; clients call getService() on it to reach this
     * instance.
     */
    public final LocalBinder mService = new LocalBinder();
    private ArrayList<ConnectorListener> connectListenerList;
    /**
     * Becomes true only in onCharacteristicConnected, not in onBleConnected, and false only in
     * onBleDisconnect. A failed connect leaves it unchanged.
     */
    private boolean isConnected = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectListenerList = new ArrayList<>();
        // Registers this service for connection callbacks on the shared manager. Without it
        // isConnected never changes and connector listeners are never notified.
        BzlOperateManager.getBzlOperateManagerInstance(this).setBleConnectStatusListener(this);

    }

    /**
     * 获取SDK版本信息
     */
    public String getSDKVersion() {
        // For example, "2.3-71".
        return SDK_VERSION + "-" + SDK_VERSION_CODE;
    }

    /**
     * 开始搜索蓝牙（缺少蓝牙或定位权限时不搜索）
     *
     * @param scanListener
     * @param time          搜索时长
     * @param requestOpenBT
     */
    public void startScanBleDevice(final SearchListener scanListener, int time, int requestOpenBT) {
        // Runtime permissions exist only from API 23, so older systems scan without this check.
        // When a permission is missing the method returns silently and scanListener gets no
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "bluetooth===" + checkSelfPermission(Manifest.permission.BLUETOOTH)
                    + "---------ACCESS_FINE_LOCATION===" + checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) + "----BLUETOOTH_ADMIN===" + checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN));
            if (checkSelfPermission(Manifest.permission.BLUETOOTH) !=
                    PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "未获取蓝牙权限或定位权限");
                return;
            }
        }
        BzlOperateManager.getBzlOperateManagerInstance(this).startScanBleDevice(scanListener, time, requestOpenBT);
    }

    /**
     * 停止蓝牙搜索
     */
    public void stopScan() {
        BzlOperateManager.getBzlOperateManagerInstance(this).stopScan();
    }

    /**
     * 根据mac地址连接设备
     */
    public void connectDevice(String mac) {
        BzlOperateManager.getBzlOperateManagerInstance(this).connectBleDeviceByMac(mac);
    }

    /**
     * 开启自动重连
     */
    public void startAutoReconnect(String mac) {
        // A mac that StringHelper.isEmpty rejects leaves the reconnect state untouched.
        if (!StringHelper.isEmpty(mac)) {
            BzlOperateManager.getBzlOperateManagerInstance(this).startAutoReconnect(mac);
        }
    }

    /**
     * 停止自动重连
     */
    public void stopAutoReconnect() {
        BzlOperateManager.getBzlOperateManagerInstance(this).stopAutoReconnect();
    }

    /**
     * 断开连接
     */
    public void disConnectDevice() {
        BzlOperateManager.getBzlOperateManagerInstance(this).disBleDeviceByMac();
    }

    /**
     * 获取蓝牙连接状态
     */
    public boolean getBleConnectState() {
        return isConnected;
    }

    /**
     * 获取已连接设备名称
     */
    public String getConnectedBleName() {
        // Returns null until the characteristic is connected, even if the link itself is already
        // up.
        if (!isConnected) return null;
        return BzlOperateManager.getBzlOperateManagerInstance(this).getConnectedBleName();
    }

    /**
     * 获取已连接设备mac地址
     */
    public String getConnectedBleMac() {
        // Same rule as getConnectedBleName: null until characteristic connection.
        if (!isConnected) return null;
        return BzlOperateManager.getBzlOperateManagerInstance(this).getConnectedBleMac();
    }

    /**
     * 添加连接状态监听
     */
    public void addConnectListener(ConnectorListener listener) {
        // The same listener (by equals) is kept only once, so adding it twice does not double its
        // callbacks.
        if (!connectListenerList.contains(listener)) {
            connectListenerList.add(listener);
        }
    }

    /**
     * 移除连接状态监听
     */
    public void removeConnectListener(ConnectorListener listener) {
        // Removing a listener that was never added does nothing.
        connectListenerList.remove(listener);
    }

    /**
     * 获取手环所有提醒的数据
     */
    public void setAllMsgListener(AllMsgListener msgListener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).setAllMsgListener(msgListener);
    }

    /**
     * 设置手环数据监听（包括实时测量数据、模式变化、重置通知）
     */
    public void setBasicListener(BasicListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).setBasicListener(listener);
    }

    /**
     * 获取设备基本信息
     */
    public void getDeviceBasicInfo(DeviceBasicInfoListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().getDeviceBasicInfo(listener);
    }

    /**
     * 获取设备电量信息
     */
    public void getDeviceBatteryInfo(DeviceBatteryInfoListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().getDeviceBatteryInfo(listener);
    }

    /**
     * 获取设备倒计时信息
     */
    public void getCountdownInfo(CountdownListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().getCountdownInfo(listener);
    }

    /**
     * 获取设备计数目标
     */
    public void getCountdownNumberInfo(CountdownNumberListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().getCountdownNumberInfo(listener);
    }

    /**
     * 设置设备倒计时信息
     *
     * @param countdownMinute 设置的分钟
     * @param countdownSecond 设置的秒
     */
    public void setCountdownInfo(byte countdownMinute, byte countdownSecond, DeviceResponseListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().setCountdownInfo(countdownMinute, countdownSecond, listener);
    }

    /**
     * 设置设备计数目标
     */
    public void setCountdownNumberInfo(int number, DeviceResponseListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().setCountdownNumberInfo(number, listener);
    }

    /**
     * 设置模式
     *
     * @param mode YakConstantEnum.DEVICE_MODE_COUNTDOWN = 1;   倒计时模式
     *             YakConstantEnum.DEVICE_MODE_COUNT_DOWN = 2;  计数模式
     *             YakConstantEnum.DEVICE_MODE_FREE = 0;        自由模式
     */
    public void setMode(int mode, DeviceResponseListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().setMode(mode, listener);
    }

    /**
     * 重置设备
     */
    public void resetDevice(DeviceResponseListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().resetDevice(listener);
    }

    /**
     * 重置设备数据
     *
     * @param resetType YakConstantEnum.RESET_DEVICE_ONLY_DATA = 0;  仅清除数据
     *                  YakConstantEnum.RESET_DEVICE_ALL = 1;        重置所有数据
     */
    public void resetDeviceData(int resetType, DeviceResponseListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().resetDeviceData(resetType, listener);
    }

    /**
     * 同步时间
     */
    public void syncTime(DeviceResponseListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().syncTime(listener);
    }

    /**
     * 读取历史数据
     * 里面包含：心率值、锻炼模式、锻炼成绩（次数或时间）、锻炼时长、当前锻炼数据记录时间
     */
    public void readHistoryData(HistoryDataListener listener) {
        BzlOperateManager.getBzlOperateManagerInstance(this).getMessageManager().readHistoryData(listener);
    }


    @Override
    public void onBleDisconnect(String bleMac) {
        // Cleared before notifying, so listeners calling getBleConnectState() inside onDisconnect
        // already see false.
        isConnected = false;
        // Listeners must not add or remove connect listeners from inside these callbacks. The list
        // is being iterated and would throw ConcurrentModificationException.
        for (ConnectorListener listener : connectListenerList) {
            if (listener != null) listener.onDisconnect();
        }
    }

    @Override
    public void onBleConnectFailed(int state) {
        // A failed connect does not touch isConnected.
        for (ConnectorListener listener : connectListenerList) {
            if (listener != null) listener.onConnectFailed(state);
        }
    }

    /**
     * Deliberately empty: the connection counts only once onCharacteristicConnected arrives.
     */
    @Override
    public void onBleConnected(String bleMac, int rssi) {
    }

    @Override
    public void onCharacteristicConnected(String bleMac, int rssi) {
        // Set before notifying, so getConnectedBleName/Mac return values inside onConnect.
        isConnected = true;
        for (ConnectorListener listener : connectListenerList) {
            if (listener != null) listener.onConnect();
        }
    }


    public class LocalBinder extends Binder {
        /**
         * Private so that only this service creates the binder.
         */
        private LocalBinder() {
        }

        public BzlService getService() {
            return BzlService.this;
        }
    }
}
