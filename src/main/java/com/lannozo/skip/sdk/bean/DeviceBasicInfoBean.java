/*
 * Mutable holder for one version string, which is null until it is set.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 设备基本信息
 */
public class DeviceBasicInfoBean {
    private String version;     //固件版本

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
