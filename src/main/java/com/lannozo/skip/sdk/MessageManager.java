/*
 * Sits between the app-facing calls and the write callback. Each request builds a frame through
 * MessageHelper and hands it to OnWriteDataListener, and each incoming frame passed to
 * handleCommand is decoded and routed to a listener. Query requests store their listener in a
 * single field, so a second request of the same kind before the answer replaces the first;
 * countdown, count-target and history listeners are dropped after one delivery, while basic-info
 * and battery listeners stay set. Setting requests queue a ResponseListenerBean keyed by setting
 * type and command code, which handleResponseData removes and calls when the device acknowledges
 * that pair.
 */
package com.lannozo.skip.sdk;

import android.util.Log;

import com.lannozo.skip.sdk.bean.ChangeModeNoticeData;
import com.lannozo.skip.sdk.bean.CountdownBean;
import com.lannozo.skip.sdk.bean.CountdownNumberBean;
import com.lannozo.skip.sdk.bean.DeviceBasicInfoBean;
import com.lannozo.skip.sdk.bean.DeviceBatteryBean;
import com.lannozo.skip.sdk.bean.HistoryDataBean;
import com.lannozo.skip.sdk.bean.MeasureData;
import com.lannozo.skip.sdk.listener.BasicListener;
import com.lannozo.skip.sdk.listener.CountdownListener;
import com.lannozo.skip.sdk.listener.CountdownNumberListener;
import com.lannozo.skip.sdk.listener.DeviceBasicInfoListener;
import com.lannozo.skip.sdk.listener.DeviceBatteryInfoListener;
import com.lannozo.skip.sdk.listener.DeviceResponseListener;
import com.lannozo.skip.sdk.listener.HistoryDataListener;
import com.lannozo.skip.sdk.listener.ResponseListenerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令管理
 */
class MessageManager {
    private static final String TAG = "MessageManager";

    /**
     * Transport hook supplied by the owner. It receives every outgoing frame together with the
     * setting's response listener, or null for queries.
     */
    interface OnWriteDataListener {
        void onWriteData(byte[] cmdBytes, DeviceResponseListener listener);
    }

    private OnWriteDataListener mWriteDataListener;
    /**
     * Receives measurement, mode-change and reset frames the device sends on its own. When it is
     * null those frames are still decoded, then dropped.
     */
    private BasicListener mBasicListener;
    /**
     * When one of these query fields is null, a matching reply is still parsed but not delivered.
     */
    private DeviceBasicInfoListener basicInfoListener;                  //获取设备基本信息监听
    private DeviceBatteryInfoListener batteryInfoListener;              //获取电池信息监听
    private CountdownNumberListener countdownNumberListener;            //倒计数监听
    private CountdownListener countdownListener;                        //倒计时监听
    private HistoryDataListener historyDataListener;                    //读取历史数据监听

    //响应监听缓存
    private List<ResponseListenerBean> responseListenerList = new ArrayList<>();

    /**
     * The write hook is fixed for the life of this manager; passing null makes every write a
     * no-op.
     */
    MessageManager(OnWriteDataListener writeDataListener) {
        this.mWriteDataListener = writeDataListener;
    }

    /**
     * 手环基础数据监听
     */
    void setBasicListener(BasicListener listener) {
        mBasicListener = listener;
    }

    /**
     * 处理所有设备返回指令
     */
    void handleCommand(byte[] data) {
        // Any exception from decoding, such as an index past the end of a short frame or a null
        // array, is caught and logged here, so a bad frame never propagates to the caller.
        try {
            // Index 1 selects the frame kind; any byte other than 0x01 or 0x03 falls through and
            // is ignored.
            switch (data[1]) {
                case MessageHelper.COMMAND_TYPE_RESPONSE:
                    handleResponseData(data);
                    break;
                case MessageHelper.COMMAND_TYPE_SETTING:
                    handleSettingData(data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "命令解析异常----Exception==" + e.toString());
        }
    }

    /**
     * 设备设置数据
     */
    private void handleSettingData(byte[] data) {
        // Index 2 carries the command code; unknown codes are ignored.
        switch (data[2]) {
            case MessageHelper.DEVICE_BASIC_INFO:
                DeviceBasicInfoBean deviceBasicInfoBean = MessageHelper.parseDeviceInfo(data);
                if (basicInfoListener != null) {
                    basicInfoListener.onResult(deviceBasicInfoBean);
                }
                break;
            case MessageHelper.DEVICE_BATTERY_INFO:
                DeviceBatteryBean deviceBatteryBean = MessageHelper.parseDeviceBattery(data);
                if (batteryInfoListener != null) {
                    batteryInfoListener.onResult(deviceBatteryBean);
                }
                break;
            case MessageHelper.UPLOAD_MEASURE_DATA:
                MeasureData measureData = MessageHelper.parseMeasureData(data);
                if (mBasicListener != null) {
                    mBasicListener.onMeasureData(measureData);
                }
                break;
            case MessageHelper.COUNTDOWN_NUMBER_MODE:
                CountdownNumberBean countdownNumberBean = MessageHelper.parseCountdownNumberData(data);
                if (countdownNumberListener != null) {
                    countdownNumberListener.onResult(countdownNumberBean);
                    // Nulled after one delivery, so a later frame of this kind is not passed to an
                    // earlier caller.
                    countdownNumberListener = null;
                }
                break;
            case MessageHelper.COUNTDOWN_MODE:
                CountdownBean countdownBean = MessageHelper.parseCountdownData(data);
                if (countdownListener != null) {
                    countdownListener.onResult(countdownBean);
                    countdownListener = null;
                }
                break;
            case MessageHelper.CHANGE_MODE:
                ChangeModeNoticeData changeModeNoticeData = MessageHelper.parseChangeModeNoticeData(data);
                if (mBasicListener != null) {
                    mBasicListener.onChangeMode(changeModeNoticeData);
                }
                break;
            // No payload is decoded for a reset notice; the listener is only told that it
            // happened.
            case MessageHelper.RESET_DEVICE:
                if (mBasicListener != null) {
                    mBasicListener.onReset();
                }
                break;
            case MessageHelper.HISTORY_DATA:
                // Called for every history frame, so the buffer fills even with no listener. Only
                // the end frame yields a non-null list, and only then is the listener consumed.
                List<HistoryDataBean> historyDataBeanList = MessageHelper.parseHistoryData(data);
                if (historyDataBeanList != null && historyDataListener != null) {
                    historyDataListener.onResult(historyDataBeanList);
                    historyDataListener = null;
                }
                break;
        }
    }

    /**
     * 处理设备对设置指令的响应，回调并移除匹配的响应监听
     */
    private void handleResponseData(byte[] data) {
        // Only the acknowledgement code 0xFF, -1 as a byte, is handled.
        switch (data[2]) {
            case MessageHelper.TYPE_DEVICE_RESPONSE:
                // Matches are gathered first and removed before any callback runs. This avoids
                // changing the list while iterating it, and lets a callback queue a new setting
                // that this same acknowledgement cannot match.
                List<ResponseListenerBean> removeBeanList = new ArrayList<>();
                for (ResponseListenerBean bean : responseListenerList) {
                    // Bytes 5 and 6 echo the setting type and command code of the acknowledged
                    // request. Every pending listener with that pair is matched, so two
                    // outstanding identical settings are both answered by one acknowledgement.
                    if (bean != null && bean.getFirstType() == data[5] && bean.getSecondType() == data[6]) {
                        removeBeanList.add(bean);
                    }
                }
                if (removeBeanList.size() != 0) {
                    responseListenerList.removeAll(removeBeanList);
                }

                for (ResponseListenerBean bean : removeBeanList) {
                    if (bean.getListener() != null) {
                        // A byte 7 of 0x01 is reported as 1; any other value is reported as 2.
                        // Example: BE 03 FF .. .. 01 05 01 gives 1 to a queued countdown setting.
                        bean.getListener().onResponse(data[7] == 0x01 ? 1 : 2);
                    }
                }
                break;
        }
    }

    /**
     * 获取设备基本信息
     */
    void getDeviceBasicInfo(DeviceBasicInfoListener listener) {
        // The listener is stored before writing, so a reply handled during or right after the
        // write finds it; a null listener still sends the query.
        this.basicInfoListener = listener;
        writeDataToDevice(MessageHelper.getDeviceBasicInfoCommand(), null);
    }

    /**
     * 获取设备电量信息
     */
    void getDeviceBatteryInfo(DeviceBatteryInfoListener listener) {
        this.batteryInfoListener = listener;
        writeDataToDevice(MessageHelper.getDeviceBatteryCommand(), null);
    }

    /**
     * 获取设备倒计时信息
     */
    void getCountdownInfo(CountdownListener listener) {
        this.countdownListener = listener;
        writeDataToDevice(MessageHelper.getCountdownCommand(), null);
    }

    /**
     * 获取设备计数目标
     */
    void getCountdownNumberInfo(CountdownNumberListener listener) {
        this.countdownNumberListener = listener;
        writeDataToDevice(MessageHelper.getCountdownNumberCommand(), null);
    }

    /**
     * 设置设备倒计时信息
     *
     * @param minute 设置的分钟
     * @param second 设置的秒
     */
    void setCountdownInfo(byte minute, byte second, DeviceResponseListener listener) {
        if (listener != null) {
            // Queued under (0x01, COUNTDOWN_MODE) before the write, so an acknowledgement handled
            // right after can be matched; with a null listener nothing is queued.
            responseListenerList.add(new ResponseListenerBean(MessageHelper.COMMAND_TYPE_SETTING, MessageHelper.COUNTDOWN_MODE, listener));
        }
        writeDataToDevice(MessageHelper.setCountdownCommand(minute, second), listener);
    }

    /**
     * 设置设备计数目标
     */
    void setCountdownNumberInfo(int number, DeviceResponseListener listener) {
        if (listener != null) {
            // Keyed by COUNTDOWN_NUMBER_MODE, so its acknowledgement is kept apart from the
            // countdown-time one.
            responseListenerList.add(new ResponseListenerBean(MessageHelper.COMMAND_TYPE_SETTING, MessageHelper.COUNTDOWN_NUMBER_MODE, listener));
        }
        writeDataToDevice(MessageHelper.setCountdownNumberCommand(number), listener);
    }

    /**
     * 切换模式
     *
     * @param mode YakConstantEnum.DEVICE_MODE_COUNTDOWN = 1;   倒计时模式
     *             YakConstantEnum.DEVICE_MODE_COUNT_DOWN = 2;  计数模式
     *             YakConstantEnum.DEVICE_MODE_FREE = 0;        自由模式
     */
    void setMode(int mode, DeviceResponseListener listener) {
        if (listener != null) {
            responseListenerList.add(new ResponseListenerBean(MessageHelper.COMMAND_TYPE_SETTING, MessageHelper.CHANGE_MODE, listener));
        }
        // The int is cast to one byte, so only its low 8 bits reach the device; 0, 1 and 2 pass
        // unchanged.
        writeDataToDevice(MessageHelper.setMode((byte) mode), listener);
    }

    /**
     * 重置设备的命令
     */
    void resetDevice(DeviceResponseListener listener) {
        if (listener != null) {
            responseListenerList.add(new ResponseListenerBean(MessageHelper.COMMAND_TYPE_SETTING, MessageHelper.RESET_DEVICE, listener));
        }
        writeDataToDevice(MessageHelper.resetDevice(), listener);
    }

    /**
     * 读取历史数据
     */
    void readHistoryData(HistoryDataListener listener) {
        // Only the listener is stored; the history buffer in MessageHelper is cleared by the
        // device's start or end frame, not here.
        this.historyDataListener = listener;
        writeDataToDevice(MessageHelper.readHistoryData(), null);
    }

    /**
     * 重置设备数据
     */
    void resetDeviceData(@YakConstantEnum.ResetDeviceType int resetType, DeviceResponseListener listener) {
        if (listener != null) {
            // The key uses RESET_DEVICE_DATA (0x09), which differs from the RESET_DEVICE key used
            // by resetDevice.
            responseListenerList.add(new ResponseListenerBean(MessageHelper.COMMAND_TYPE_SETTING, MessageHelper.RESET_DEVICE_DATA, listener));
        }
        writeDataToDevice(MessageHelper.resetDeviceData(resetType), listener);
    }

    /**
     * 同步时间
     */
    void syncTime(DeviceResponseListener listener) {
        if (listener != null) {
            // Keyed by SYNC_TIME, which is 0x10, that is 16.
            responseListenerList.add(new ResponseListenerBean(MessageHelper.COMMAND_TYPE_SETTING, MessageHelper.SYNC_TIME, listener));
        }
        writeDataToDevice(MessageHelper.syncTime(), listener);
    }

    /**
     * 发送指令
     */
    private synchronized void writeDataToDevice(byte[] cmdBytes, DeviceResponseListener listener) {
        // Synchronized on this manager, so concurrent requests hand their frames to the hook one
        // at a time. Without a hook the frame is dropped, while any response listener queued
        // before the call stays in the list.
        if (mWriteDataListener != null) {
            mWriteDataListener.onWriteData(cmdBytes, listener);
        }
    }
}
