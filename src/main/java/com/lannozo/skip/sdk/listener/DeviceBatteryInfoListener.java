/*
 * Single-method callback that delivers one DeviceBatteryBean result.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.DeviceBatteryBean;

public interface DeviceBatteryInfoListener {
    void onResult(DeviceBatteryBean deviceBatteryBean);
}
