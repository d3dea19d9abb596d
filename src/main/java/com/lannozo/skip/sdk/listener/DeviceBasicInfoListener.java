/*
 * Single-method callback that delivers one DeviceBasicInfoBean result.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.DeviceBasicInfoBean;

public interface DeviceBasicInfoListener {
    void onResult(DeviceBasicInfoBean deviceBasicInfoBean);
}
