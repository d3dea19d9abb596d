/*
 * Shows a month calendar opened for a result, keeps the chosen day as a dashed year-month-day
 * string and returns it to the caller when the title menu is tapped. initData seeds the header,
 * the stored string and the calendar's marked day from today's date. The listeners then keep the
 * header in step with the shown month and overwrite the string on each tap. The stored string is
 * the only state the listeners share, and the menu handler reads it before ending the activity
 * with RESULT_OK.
 */
package com.obvera.teacher.home.job

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.othershe.calendarview.weiget.CalendarView

/**
 * 日期选择
 */
class CalendarSelectActivity : BaseActivity() {

    /**
     * Dashed date sent back to the caller; initData sets it to today, so it is only empty before
     * that runs.
     */
    private var dateStr: String = ""

    companion object {
        private val TAG = CalendarSelectActivity::class.java.simpleName

        /**
         * 跳转到 CalendarSelectActivity
         */
        fun start(context: Activity, requestCode: Int) {
            // Started for a result, so the caller receives the date extra in onActivityResult
            // under the requestCode given here.
            val intent = Intent(context, CalendarSelectActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_calendar_select
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.calendar)
        menuTv.visibility = View.VISIBLE
    }

    override fun initData() {
        // The three parts are used as year, month and day: the header shows only year and month,
        // while the calendar takes dot-joined strings, year.month for the shown page and
        // year.month.day for the marked day.
        val nowDate = CalendarUtils.getCurrentDate()
        findViewById<TextView>(R.id.current_date_tv).text =
            "${nowDate[0]}${getString(R.string.year)}${nowDate[1]}${getString(R.string.month)}"
        dateStr = "${nowDate[0]}-${nowDate[1]}-${nowDate[2]}"
        findViewById<CalendarView>(R.id.calendar)
            .setStartEndDate("1900.1", "2049.12")
            .setInitDate("${nowDate[0]}.${nowDate[1]}").setSingleDate("${nowDate[0]}.${nowDate[1]}.${nowDate[2]}")
            .init()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.calendar_left_img).setOnClickListener {
            findViewById<CalendarView>(R.id.calendar).lastMonth()
        }
        findViewById<ImageView>(R.id.calendar_right_img).setOnClickListener {
            findViewById<CalendarView>(R.id.calendar).nextMonth()
        }
        // The callback's array holds the year and month of the page now shown, so both the arrow
        // buttons and swipes refresh the header.
        findViewById<CalendarView>(R.id.calendar).setOnPagerChangeListener {
            findViewById<TextView>(R.id.current_date_tv).text =
                "${it[0]}${getString(R.string.year)}${it[1]}${getString(R.string.month)}"
        }
        findViewById<CalendarView>(R.id.calendar).setOnSingleChooseListener { _, date ->
            dateStr = "${date.getSolar()[0]}-${date.getSolar()[1]}-${date.getSolar()[2]}"

        }
        menuTv.setOnClickListener {
            if (TextUtils.isEmpty(dateStr)) {
                Kit.showErrorToast(R.string.please_select_a_date)
            } else {
                val intent = Intent()
                // The caller reads this under "date": the day last tapped, or today.
                intent.putExtra("date", dateStr)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun initSubscribe() {

    }
}
