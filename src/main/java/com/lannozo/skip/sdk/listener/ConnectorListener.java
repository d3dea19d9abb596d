/*
 * Connection callbacks; only the failure callback carries a code.
 */
package com.lannozo.skip.sdk.listener;

/**
 * 设备连接监听
 */
public interface ConnectorListener {
    void onConnect();

    void onDisconnect();

    void onConnectFailed(int code);
}
