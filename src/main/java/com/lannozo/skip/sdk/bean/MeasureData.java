/*
 * Mutable snapshot of live workout values, kept in narrow signed primitive types.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 实时运动数据
 */
public class MeasureData {
    private byte mode;          //当前模式
    /**
     * Signed short, so values above 32767 cannot be held.
     */
    private short heart;        //心率
    /**
     * Signed short, so counts above 32767 would read back negative.
     */
    private short number;       //跳绳次数
    private byte minute;        //运动时长：分
    private byte second;        //运动时长：秒

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public short getHeart() {
        return heart;
    }

    public void setHeart(short heart) {
        this.heart = heart;
    }

    public short getNumber() {
        return number;
    }

    public void setNumber(short number) {
        this.number = number;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getSecond() {
        return second;
    }

    public void setSecond(byte second) {
        this.second = second;
    }
}
