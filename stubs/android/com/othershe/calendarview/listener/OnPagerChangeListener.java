// Stand-in for CalendarView (not served): OnPagerChangeListener.
package com.othershe.calendarview.listener;

/** Told when the calendar shows another month: date is {year, month, day}. */
public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
