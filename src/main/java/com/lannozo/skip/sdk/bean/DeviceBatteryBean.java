/*
 * Immutable battery value built from one raw byte.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 设备电量
 */
public class DeviceBatteryBean {
    private int battery;        //电量百分比

    public DeviceBatteryBean(byte battery) {
        // Masking reads the byte as unsigned, so 0xC8 gives 200, not -56.
        this.battery = battery & 0xff;
    }

    public int getBattery() {
        return battery;
    }
}
