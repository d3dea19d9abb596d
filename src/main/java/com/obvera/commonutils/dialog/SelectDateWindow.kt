/*
 * Three NumberPickers start on today's date. Whenever the year or month wheel changes, updateDays
 * resets the day wheel's upper bound. The confirm button reads all three values whether or not
 * their wheels are visible.
 */
package com.obvera.commonutils.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonutils.R
import java.util.Calendar

/**
 * Date picker window (year 1900 to this year, month, day), starting on today. The three flags show
 * or hide the year, month and day wheels. Confirm reports (year, month 1-12, day) and closes it.
 * The caller shows it, e.g. with showAtLocation(view, Gravity.BOTTOM, 0, 0).
 */
class SelectDateWindow(
    activity: Activity,
    showYear: Boolean,
    showMonth: Boolean,
    showDay: Boolean,
    listener: (Int, Int, Int) -> Unit
) : PopupWindow() {

    private val yearPicker: NumberPicker
    private val monthPicker: NumberPicker
    private val dayPicker: NumberPicker

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.select_date_window, null)
        val today = Calendar.getInstance()
        yearPicker = view.findViewById(R.id.select_date_year)
        monthPicker = view.findViewById(R.id.select_date_month)
        dayPicker = view.findViewById(R.id.select_date_day)
        yearPicker.minValue = 1900
        // The largest year is the current one, so no future year can be picked.
        yearPicker.maxValue = today.get(Calendar.YEAR)
        yearPicker.value = today.get(Calendar.YEAR)
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        // Calendar months count from 0, so 1 is added to show 1 to 12.
        monthPicker.value = today.get(Calendar.MONTH) + 1
        dayPicker.minValue = 1
        // Day bounds are set before today's day is assigned, because NumberPicker clamps a value
        // to its current range.
        updateDays()
        dayPicker.value = today.get(Calendar.DAY_OF_MONTH)
        // Only the year and month can change a month's length, so the day wheel needs no listener.
        yearPicker.setOnValueChangedListener { _, _, _ -> updateDays() }
        monthPicker.setOnValueChangedListener { _, _, _ -> updateDays() }
        yearPicker.visibility = if (showYear) View.VISIBLE else View.GONE
        monthPicker.visibility = if (showMonth) View.VISIBLE else View.GONE
        dayPicker.visibility = if (showDay) View.VISIBLE else View.GONE

        view.findViewById<TextView>(R.id.select_date_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.select_date_confirm).setOnClickListener {
            listener(yearPicker.value, monthPicker.value, dayPicker.value)
            dismiss()
        }

        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.SelectPopupAnimation
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)))
    }

    /** The day wheel runs to the last day of the chosen month. */
    private fun updateDays() {
        val month = Calendar.getInstance()
        // clear() drops the current time fields, so only the year, the month and day 1 count.
        month.clear()
        month.set(yearPicker.value, monthPicker.value - 1, 1)
        // getActualMaximum covers leap years: February 2024 gives 29 and February 2023 gives 28.
        // Lowering the max also pulls a larger chosen day down to it.
        dayPicker.maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}
