/*
 * Plain mutable record of one stored workout entry: six int fields with getters and setters, no
 * validation and no derived values.
 */
package com.lannozo.skip.sdk.bean;

/**
 * 历史数据：心率值、锻炼模式、锻炼成绩（次数）、锻炼时长、记录时间（秒）
 */
public class HistoryDataBean {
    private int heartRate;
    private int mode;
    private int number;
    /**
     * minute and second are stored apart and never combined here; for example 95 seconds must be
     * given as minute 1 and second 35.
     */
    private int minute;
    private int second;
    /**
     * Independent of minute and second; nothing here keeps them consistent.
     */
    private int time;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
