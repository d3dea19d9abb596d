/*
 * Gets each raw notification frame before the SDK parses it.
 */
package com.lannozo.skip.sdk.listener;

/**
 * 设备发来的所有数据（原始帧）
 */
public interface AllMsgListener {
    void onMsg(byte[] data);
}
