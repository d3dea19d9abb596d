/*
 * Single-method callback that delivers a CountdownBean result.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.CountdownBean;

public interface CountdownListener {
    void onResult(CountdownBean countdownBean);
}
