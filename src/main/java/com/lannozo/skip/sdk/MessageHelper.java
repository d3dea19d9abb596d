/*
 * Builds the byte frames sent to the device and decodes fields from the frames it returns. Every
 * outgoing frame is 0xBE, 0x01, a command code, a two-byte big-endian payload length, the payload,
 * then 0x0E 0x0D. Incoming frames are read at the same offsets, with payload data starting at
 * index 5. The parse methods keep no state, except parseHistoryData, which buffers packets in a
 * shared static map across calls until an end frame arrives. MessageManager chooses the parser
 * from the code at index 2.
 */
package com.lannozo.skip.sdk;

import com.lannozo.skip.sdk.bean.ChangeModeNoticeData;
import com.lannozo.skip.sdk.bean.CountdownBean;
import com.lannozo.skip.sdk.bean.CountdownNumberBean;
import com.lannozo.skip.sdk.bean.DeviceBasicInfoBean;
import com.lannozo.skip.sdk.bean.DeviceBatteryBean;
import com.lannozo.skip.sdk.bean.HistoryDataBean;
import com.lannozo.skip.sdk.bean.MeasureData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成命令数据
 */
class MessageHelper {
    /**
     * Command codes, carried at index 2 of frames in both directions, so the same code names a
     * request and the device's reply or notice.
     */
    static final int DEVICE_BASIC_INFO = 0x01;      //设备基本信息
    static final int DEVICE_BATTERY_INFO = 0x02;    //获取电量
    static final int UPLOAD_MEASURE_DATA = 0x03;    //上传运动数据
    public static final int COUNTDOWN_NUMBER_MODE = 0x04;   //设置或获取计数
    public static final int COUNTDOWN_MODE = 0x05;          //设置或获取倒计时
    public static final int CHANGE_MODE = 0x06;          //设备发出模式变化通知
    public static final int RESET_DEVICE = 0x07;         //设置或获取重置设备
    public static final int HISTORY_DATA = 0x08;         //获取历史数据
    public static final int RESET_DEVICE_DATA = 0x09;         //重置设备数据
    public static final int SYNC_TIME = 0x10;         //同步时间


    /**
     * Values found at index 1: 0x01 marks a command or data frame, and 0x03 marks a device
     * acknowledgement. COMMAND_TYPE_SETTING equals DEVICE_BASIC_INFO, so builders that put either
     * constant at index 1 emit the same byte.
     */
    static final int COMMAND_TYPE_SETTING = 0x01;   //设置设备命令
    static final int COMMAND_TYPE_RESPONSE = 0x03;  //设备响应命令
    /**
     * Code at index 2 of an acknowledgement frame; as a Java byte it is -1, so it matches the raw
     * 0xFF read from the array without masking.
     */
    public final static int TYPE_DEVICE_RESPONSE = -1; //设备响应的命令
    /**
     * Packets of one history transfer, keyed by the unsigned packet index at byte 5. It is static,
     * so it is shared by every caller and survives between calls until an end frame or a new start
     * frame clears it. A repeated index overwrites the earlier packet.
     */
    private static HashMap<Integer, byte[]> historyDataMap = new HashMap<>();
    /**
     * Feeds one history frame into the buffer and returns decoded records only for the end frame
     * (length bytes 3-4 both zero), otherwise null. Frames are expected in order: start, data
     * packets, end.
     */
    static List<HistoryDataBean> parseHistoryData(byte[] b) {
        // A frame with a non-zero length low byte and packet index 0 starts a new transfer, so
        // leftovers from an unfinished earlier one are dropped. Example: length 00 0B with index 0
        // clears; an end frame has byte 4 zero and never clears here.
        if (b[4] != 0x00 && b[5] == 0x00) {
            historyDataMap.clear();
        }

        if (b[3] == 0x00 && b[4] == 0x00) {
            List<HistoryDataBean> historyDataBeanList = new ArrayList<>();
            // Records come out in HashMap iteration order, which is not guaranteed to follow the
            // packet index.
            for (Map.Entry<Integer, byte[]> historyDataEntry : historyDataMap.entrySet()) {
                byte[] tempData = historyDataEntry.getValue();
                HistoryDataBean historyDataBean = new HistoryDataBean();
                // Layout per stored packet: byte 6 heart rate masked to 0-255, 7 mode, 8-9 count,
                // 10 minute, 11 second, 12-15 time; mode, minute and second stay signed bytes.
                historyDataBean.setHeartRate(tempData[6] & 0xff);
                historyDataBean.setMode(tempData[7]);
                historyDataBean.setNumber(StringHelper.bytesToInt3(new byte[]{tempData[8], tempData[9]}));
                historyDataBean.setMinute(tempData[10]);
                historyDataBean.setSecond(tempData[11]);
                historyDataBean.setTime(StringHelper.bytesToInt2(new byte[]{tempData[12], tempData[13], tempData[14], tempData[15]}));
                historyDataBeanList.add(historyDataBean);
            }
            // Cleared after building the list, so the next transfer starts empty even if it sends
            // no start frame.
            historyDataMap.clear();
            return historyDataBeanList;
        } else {
            // A packet is kept unless its time (bytes 12-15) is zero, an empty record. Every
            // non-end frame returns null, so callers wait for the end frame.
            if (b[12] != 0x00 || b[13] != 0x00 || b[14] != 0x00 || b[15] != 0x00) {
                // Reading bytes 12-15 needs a frame of at least 16 bytes; a shorter one throws,
                // and handleCommand catches that.
                historyDataMap.put(b[5] & 0xff, b);
            }
            return null;
        }
    }

    /**
     * 获取设备基本信息的命令
     */
    static byte[] getDeviceBasicInfoCommand() {
        // Query with an empty payload; the whole frame is the seven bytes BE 01 01 00 00 0E 0D.
        final int LENGTH = 0x00;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, COMMAND_TYPE_SETTING,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff),
                0x0E, 0x0D};
    }

    /**
     * 获取设备电量的命令
     */
    public static byte[] getDeviceBatteryCommand() {
        // Produces BE 01 02 00 00 0E 0D, with the battery code at index 2.
        final int LENGTH = 0x00;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, DEVICE_BATTERY_INFO,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), 0x0E, 0x0D};
    }

    /**
     * 获取计数目标的命令
     */
    public static byte[] getCountdownNumberCommand() {
        final int LENGTH = 0x00;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, COUNTDOWN_NUMBER_MODE,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), 0x0E, 0x0D};
    }

    /**
     * 设置计数目标的命令
     */
    public static byte[] setCountdownNumberCommand(final int number) {
        // Only the first two entries returned by StringHelper.intToBytes3 are sent, matching the
        // length of 2; the device's answer is read back with StringHelper.bytesToInt3 from bytes
        // 5-6.
        final int LENGTH = 0x02;
        byte[] datas = StringHelper.intToBytes3(number);
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, COUNTDOWN_NUMBER_MODE,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), datas[0], datas[1], 0x0E, 0x0D};
    }

    /**
     * 获取设置的倒计时（分钟秒）的命令
     */
    public static byte[] getCountdownCommand() {
        final int LENGTH = 0x00;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, COUNTDOWN_MODE,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), 0x0E, 0x0D};
    }

    /**
     * 设置设备倒计时信息的命令
     *
     * @param minute 设置的分钟
     * @param second 设置的秒
     */
    public static byte[] setCountdownCommand(byte minute, byte second) {
        // Payload is the minute byte, then the second byte. Example: 5 and 30 give BE 01 05 00 02
        // 05 1E 0E 0D.
        final int LENGTH = 0x02;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, COUNTDOWN_MODE,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), minute, second, 0x0E, 0x0D};
    }

    /**
     * 重置设备的命令
     */
    public static byte[] resetDevice() {
        // One-byte payload, always 0x00.
        final int LENGTH = 0x01;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, RESET_DEVICE,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), 0x00, 0x0E, 0x0D};
    }

    /**
     * 获取历史数据
     */
    public static byte[] readHistoryData() {
        // Empty-payload request; the device answers with a series of HISTORY_DATA frames that
        // parseHistoryData assembles.
        final int LENGTH = 0x00;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, HISTORY_DATA,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), 0x0E, 0x0D};
    }

    /**
     * 同步时间
     */
    public static byte[] syncTime() {
        // Twelve payload bytes: 01 01 00 00, year high and low, month, day of month, day of week,
        // hour of day (0-23), minute, second. All are taken from the default calendar and time
        // zone.
        final int LENGTH = 0x0C;
        Calendar calendar = Calendar.getInstance();
        // The year goes out big-endian over two bytes, high byte first.
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1; DAY_OF_WEEK runs from 1 (Sunday) to 7
        // (Saturday) and is sent as is.
        return new byte[]{
                (byte) 0xBE, DEVICE_BASIC_INFO, SYNC_TIME,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff),
                0x01, 0x01, 0x00, 0x00, (byte) ((year >>> 8) & 0xff), (byte) (year & 0xff),
                (byte) ((calendar.get(Calendar.MONTH) + 1) & 0xff), (byte) (calendar.get(Calendar.DATE) & 0xff),
                (byte) (calendar.get(Calendar.DAY_OF_WEEK) & 0xff), (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xff),
                (byte) (calendar.get(Calendar.MINUTE) & 0xff), (byte) (calendar.get(Calendar.SECOND) & 0xff),
                0x0E, 0x0D
        };
    }

    /**
     * 重置设备数据
     */
    public static byte[] resetDeviceData(@YakConstantEnum.ResetDeviceType int sync) {
        // The reset type is cast to a single payload byte; with the ResetDeviceType values that is
        // 0 or 1.
        final int LENGTH = 0x01;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, RESET_DEVICE_DATA,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), (byte) sync, 0x0E, 0x0D};
    }

    /**
     * 切换模式
     */
    public static byte[] setMode(@YakConstantEnum.DeviceMode byte mode) {
        // The mode byte, one of the DeviceMode values 0-2, is sent as the one-byte payload.
        final int LENGTH = 0x01;
        return new byte[]{(byte) 0xBE, DEVICE_BASIC_INFO, CHANGE_MODE,
                (byte) ((LENGTH >>> 8) & 0xff), (byte) (LENGTH & 0xff), mode, 0x0E, 0x0D};
    }

    /**
     * Bytes 5-9 become the version text through new String(byte[]), which decodes with the
     * platform default charset; a frame shorter than 10 bytes throws.
     */
    static DeviceBasicInfoBean parseDeviceInfo(byte[] data) {
        DeviceBasicInfoBean deviceBasicInfo = new DeviceBasicInfoBean();
        byte[] vBytes = new byte[]{data[5], data[6], data[7], data[8], data[9]};
        deviceBasicInfo.setVersion(new String(vBytes));
        return deviceBasicInfo;
    }

    static DeviceBatteryBean parseDeviceBattery(byte[] data) {
        // Byte 5 is handed over unmasked, as a signed Java byte.
        return new DeviceBatteryBean(data[5]);
    }

    static MeasureData parseMeasureData(byte[] data) {
        MeasureData measureData = new MeasureData();
        measureData.setMode(data[5]);
        // Prepending 0x00 makes getShort read byte 6 as unsigned. Example: 0xB4 gives 180, not
        // -76.
        measureData.setHeart(ByteBuffer.wrap(new byte[]{0x00, data[6]}).order
                (ByteOrder.BIG_ENDIAN).getShort());
        // The count is bytes 7-8, high byte first. Example: 01 2C gives 300. getShort is signed,
        // so the largest value is 32767.
        measureData.setNumber(ByteBuffer.wrap(new byte[]{data[7], data[8]}).order
                (ByteOrder.BIG_ENDIAN).getShort());
        // Minute and second are stored as the raw bytes 9 and 10.
        measureData.setMinute(data[9]);
        measureData.setSecond(data[10]);
        return measureData;
    }

    static CountdownBean parseCountdownData(byte[] data) {
        CountdownBean countdownBean = new CountdownBean();
        countdownBean.setCountdownMinute(data[5]);
        countdownBean.setCountdownSecond(data[6]);
        return countdownBean;
    }

    static CountdownNumberBean parseCountdownNumberData(byte[] data) {
        CountdownNumberBean countdownNumberBean = new CountdownNumberBean();
        // Bytes 5-6 are decoded with the same helper that the history count uses.
        countdownNumberBean.setCountdownNumber(StringHelper.bytesToInt3(new byte[]{data[5], data[6]}));
        return countdownNumberBean;
    }

    static ChangeModeNoticeData parseChangeModeNoticeData(byte[] data) {
        ChangeModeNoticeData changeModeNoticeData = new ChangeModeNoticeData();
        // Mode is the raw byte at index 5.
        changeModeNoticeData.setMode(data[5]);
        return changeModeNoticeData;
    }

}
