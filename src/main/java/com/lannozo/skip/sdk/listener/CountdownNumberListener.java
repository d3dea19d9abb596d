/*
 * Single-method callback that delivers a CountdownNumberBean result.
 */
package com.lannozo.skip.sdk.listener;

import com.lannozo.skip.sdk.bean.CountdownNumberBean;

public interface CountdownNumberListener {
    void onResult(CountdownNumberBean countdownNumberBean);
}
