/*
 * Called once per received advert, so one device can arrive many times.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.SearchResultBean;

/**
 * 搜索设备监听
 */
public interface SearchListener {
    void onDeviceFounded(SearchResultBean device);

    void onSearchStopped();
}
