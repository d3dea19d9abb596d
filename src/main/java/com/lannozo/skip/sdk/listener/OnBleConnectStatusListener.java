/*
 * Connection status callbacks; onBleConnected means the link is up, while commands work only after
 * onCharacteristicConnected.
 */
package com.lannozo.skip.sdk.listener;

/**
 * 蓝牙连接状态监听
 */
public interface OnBleConnectStatusListener {
    void onBleDisconnect(String bleMac);

    void onBleConnectFailed(int state);

    void onBleConnected(String bleMac, int rssi);

    /**
     * 服务发现完成且通知已打开，可以收发命令
     */
    void onCharacteristicConnected(String bleMac, int rssi);
}
