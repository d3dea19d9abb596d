/*
 * One scan hit; BzlOperateManager keys its result map by the address field.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 搜索到的设备
 */
public class SearchResultBean {
    private String name;
    private String address;     //mac地址
    /**
     * Taken from ScanResult.getRssi in dBm, usually negative; BzlOperateManager uses 0 for an
     * unknown RSSI.
     */
    private int rssi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
