/*
 * Immutable pairing of two int type codes with a DeviceResponseListener; all three are fixed at
 * construction.
 */
package com.lannozo.skip.sdk.listener;

/**
 * 等待设备响应的设置命令：命令类型、命令号和回调
 */
public class ResponseListenerBean {
    private final int firstType;
    private final int secondType;
    /**
     * May be null, since the constructor stores it without a check.
     */
    private final DeviceResponseListener listener;

    public ResponseListenerBean(int firstType, int secondType, DeviceResponseListener listener) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.listener = listener;
    }

    public int getFirstType() {
        return firstType;
    }

    public int getSecondType() {
        return secondType;
    }

    public DeviceResponseListener getListener() {
        return listener;
    }
}
