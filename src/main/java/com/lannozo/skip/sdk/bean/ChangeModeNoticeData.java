/*
 * Mutable holder for one mode byte, with a getter and a setter.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 设备模式变化通知
 */
public class ChangeModeNoticeData {
    private byte mode;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
