/*
 * Holds a countdown as separate minute and second bytes with no range check; Java bytes are
 * signed, so values above 127 read back negative.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 倒计时设置
 */
public class CountdownBean {
    private byte countdownMinute;
    private byte countdownSecond;

    public byte getCountdownMinute() {
        return countdownMinute;
    }

    public void setCountdownMinute(byte countdownMinute) {
        this.countdownMinute = countdownMinute;
    }

    public byte getCountdownSecond() {
        return countdownSecond;
    }

    public void setCountdownSecond(byte countdownSecond) {
        this.countdownSecond = countdownSecond;
    }
}
