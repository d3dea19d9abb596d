/*
 * Mutable holder for one int count, stored without any range check.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 计数目标
 */
public class CountdownNumberBean {
    private int countdownNumber;

    public int getCountdownNumber() {
        return countdownNumber;
    }

    public void setCountdownNumber(int countdownNumber) {
        this.countdownNumber = countdownNumber;
    }
}
