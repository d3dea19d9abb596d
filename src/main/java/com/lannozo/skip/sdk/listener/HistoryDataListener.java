/*
 * Delivers all history records in one List, not one call per entry.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.HistoryDataBean;

import java.util.List;

public interface HistoryDataListener {
    void onResult(List<HistoryDataBean> historyDataBeanList);
}
