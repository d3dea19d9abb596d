// Stand-in for CalendarView (not served): a month view over android.widget pieces that reports the chosen day.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One month at a time: a row of weekday names over six weeks of days, Sunday first. Dates are
 * given as "year.month" and "year.month.day". lastMonth and nextMonth page within the range set by
 * setStartEndDate; a tap chooses a day.
 */
public class CalendarView extends LinearLayout {
    private static final int CHOSEN_COLOR = 0xFF4A90E2;

    private final TextView[] dayViews = new TextView[42];
    private int[] start = {1900, 1};
    private int[] end = {2049, 12};
    private int[] shown;
    private int[] chosen;
    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private static int[] parse(String date) {
        String[] parts = date.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    private static int monthIndex(int[] date) {
        return date[0] * 12 + date[1] - 1;
    }

    public CalendarView setStartEndDate(String startDate, String endDate) {
        start = parse(startDate);
        end = parse(endDate);
        return this;
    }

    /** The month shown first. */
    public CalendarView setInitDate(String date) {
        shown = parse(date);
        return this;
    }

    /** The day chosen at first. */
    public CalendarView setSingleDate(String date) {
        chosen = parse(date);
        return this;
    }

    /** Builds the view on the dates given. */
    public void init() {
        removeAllViews();
        if (shown == null) {
            Calendar today = Calendar.getInstance();
            shown = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1};
        }
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = newRow();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            header.addView(newCell(weekdays[i]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int week = 0; week < 6; week++) {
            LinearLayout row = newRow();
            for (int day = 0; day < 7; day++) {
                final TextView cell = newCell("");
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(v, (Integer) v.getTag());
                    }
                });
                dayViews[week * 7 + day] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        showMonth();
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setText(text);
        return cell;
    }

    private void showMonth() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(shown[0], shown[1] - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            TextView cell = dayViews[i];
            int day = i - offset + 1;
            boolean inMonth = day >= 1 && day <= days;
            cell.setText(inMonth ? String.valueOf(day) : "");
            cell.setTag(inMonth ? day : null);
            cell.setEnabled(inMonth);
            boolean isChosen = inMonth && chosen != null && chosen.length == 3
                    && chosen[0] == shown[0] && chosen[1] == shown[1] && chosen[2] == day;
            cell.setBackgroundColor(isChosen ? CHOSEN_COLOR : Color.TRANSPARENT);
            cell.setTextColor(isChosen ? Color.WHITE : Color.BLACK);
        }
    }

    private void choose(View view, int day) {
        chosen = new int[]{shown[0], shown[1], day};
        showMonth();
        if (singleChooseListener != null) {
            singleChooseListener.onSingleChoose(view, new DateBean(shown[0], shown[1], day));
        }
    }

    /** Shows the month delta months away, within the range; reports it with the chosen day, or day 1. */
    private void page(int delta) {
        int index = monthIndex(shown) + delta;
        if (index < monthIndex(start) || index > monthIndex(end)) {
            return;
        }
        shown = new int[]{index / 12, index % 12 + 1};
        showMonth();
        if (pagerChangeListener != null) {
            boolean chosenHere = chosen != null && chosen.length == 3 && chosen[0] == shown[0] && chosen[1] == shown[1];
            pagerChangeListener.onPagerChanged(new int[]{shown[0], shown[1], chosenHere ? chosen[2] : 1});
        }
    }

    /**
     * In this stub months change only through lastMonth and nextMonth, while the library's
     * CalendarView is a pager that also changes month on a swipe.
     */
    public void lastMonth() {
        page(-1);
    }

    public void nextMonth() {
        page(1);
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }
}
