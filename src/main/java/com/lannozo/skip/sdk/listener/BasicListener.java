/*
 * Callbacks for parsed device events, with a separate method for measurements, mode changes and
 * resets.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.ChangeModeNoticeData;
import com.lannozo.skip.sdk.bean.MeasureData;

/**
 * 设备基础数据监听（实时测量数据、模式变化、重置通知）
 */
public interface BasicListener {
    void onMeasureData(MeasureData measureData);

    void onChangeMode(ChangeModeNoticeData changeModeNoticeData);

    void onReset();
}
