// Stand-in for CalendarView (not served): DateBean, a day of the calendar.
package com.othershe.calendarview.bean;

/** A day: getSolar() is {year, month (1-12), day}. */
public class DateBean {
    private final int[] solar;

    public DateBean(int year, int month, int day) {
        solar = new int[]{year, month, day};
    }

    public int[] getSolar() {
        return solar.clone();
    }
}
