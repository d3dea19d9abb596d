/*
 * Shows a month calendar and returns the chosen day to the calling activity. initData seeds the
 * header label and dateStr with the current date and limits the calendar to 1900.1 through
 * 2049.12. Paging and single-day taps then overwrite dateStr, and the menu action sends it back as
 * the "date" extra with RESULT_OK before finishing. Callers open the screen through start, so the
 * result arrives in their onActivityResult under the request code they passed.
 */
package com.obvera.parent.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import kotlinx.android.synthetic.main.activity_calendar_select.*

class CalendarSelectActivity : BaseActivity() {
    // Holds the date returned to the caller as year, month and day joined by hyphens. Whichever of
    // initData, a page change or a day tap ran last decides its value.
    private var dateStr = ""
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
        val currentDate = CalendarUtils.getCurrentDate()
        current_date_tv.text = "${currentDate[0]}${getString(R.string.year)}${currentDate[1]}${getString(R.string.month)}"
        dateStr = "${currentDate[0]}-${currentDate[1]}-${currentDate[2]}"
        // The calendar takes dotted strings: year.month for the range and the initial page, and
        // year.month.day for the preselected day.
        calendar.setStartEndDate("1900.1", "2049.12")
            .setInitDate("${currentDate[0]}.${currentDate[1]}")
            .setSingleDate("${currentDate[0]}.${currentDate[1]}.${currentDate[2]}")
            .init()
    }

    override fun initSubscribe() {

    }

    override fun initListener() {
        calendar_left_img.setOnClickListener {
            calendar.lastMonth()
        }
        calendar_right_img.setOnClickListener {
            calendar.nextMonth()
        }
        calendar.setOnPagerChangeListener {
            current_date_tv.text = "${it[0]}${getString(R.string.year)}${it[1]}${getString(R.string.month)}"
            dateStr = "${it[0]}-${it[1]}-${it[2]}"
        }
        calendar.setOnSingleChooseListener { _, dateBean ->
            dateStr = "${dateBean.solar[0]}-${dateBean.solar[1]}-${dateBean.solar[2]}"
        }
        menuTv.setOnClickListener {
            // An empty dateStr shows a toast and keeps the screen open instead of returning a
            // result.
            if (TextUtils.isEmpty(dateStr)) {
                Kit.showErrorToast(R.string.please_select_a_date)
            } else {
                val intent = Intent()
                intent.putExtra("date", dateStr)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    companion object {
        private const val TAG = "CalendarSelectActivity"
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, CalendarSelectActivity::class.java), requestCode)
        }
    }
}
