package com.lannozo.skip.sdk.listener;

/**
 * 设置命令的设备响应
 */
public interface DeviceResponseListener {
    /**
     * @param result 1 成功，2 失败
     */
    void onResponse(int result);
}
