// Stand-in for CalendarView (not served): OnSingleChooseListener.
package com.othershe.calendarview.listener;

import android.view.View;

import com.othershe.calendarview.bean.DateBean;

/** Told of the day chosen with a tap. */
public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
