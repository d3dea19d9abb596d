/*
 * Runs a form for creating a school, taking a name of up to 14 characters plus an address,
 * province, city and county. Those four location values come from three sources. getLoc reads a
 * comma-separated string at once, the LocationListener handles later fixes, and a type-20
 * CommonEvent carries JSON. Whichever source writes last wins. Submit checks the name, then city,
 * county and province, stores all five values through SpUtils.putNotSp, and opens PeriodActivity.
 * A type-1 event closes the screen.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View

import com.obvera.commonui.R
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.utils.LocationUtils
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.activity_select_or_create_school.*

import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class NewSchoolActivity : BaseActivity() {
    /**
     * Every location source overwrites this, and submit stores whatever value was written last;
     * the submit checks never test it, so it may still be empty.
     */
    var address: String = ""
    private var province: String = ""
    private var city: String = ""
    private var county: String = ""

    companion object {
        private const val TAG = "NewSchoolActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, NewSchoolActivity::class.java))
        }
    }

    override fun setLayoutViewId(): Int = R.layout.activity_select_or_create_school

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.create_school)
        ll_search.visibility = View.GONE
        ll_school_list.visibility = View.GONE
        ll_school_name.visibility = View.VISIBLE
        // LengthFilter drops any characters typed past the 14th.
        school_name_et.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(14))
    }

    override fun initData() {
        // The location is requested once at start; tapping the address label requests it again.
        getLoc()
    }

    override fun initListener() {
        tv_address.setOnClickListener {
            getLoc()
        }
        btn_submit.setOnClickListener {
            val schoolName = school_name_et.text.toString().trim()
            // Checks run in a fixed order and only the first failure is shown. For example, a name
            // and province with an empty city gives "please select" + "city", and nothing is
            // saved.
            if (TextUtils.isEmpty(schoolName)) {
                Kit.showErrorToast(com.obvera.commonui.R.string.please_input_school_name)
            } else if (TextUtils.isEmpty(city)) {
                Kit.showErrorToast(getString(com.obvera.commonui.R.string.please_select) + getString(com.obvera.commonui.R.string.city))
            } else if (TextUtils.isEmpty(county)) {
                Kit.showErrorToast(getString(com.obvera.commonui.R.string.please_select) + getString(com.obvera.commonui.R.string.county))
            } else if (TextUtils.isEmpty(province)) {
                Kit.showErrorToast(getString(com.obvera.commonui.R.string.please_select) + getString(com.obvera.commonui.R.string.province))
            } else {
                // Reached only when the name, city, county and province are all non-empty;
                // PeriodActivity is expected to read these stored values.
                SpUtils.putNotSp("sp_create_school_name", schoolName)
                SpUtils.putNotSp("sp_create_school_address", address)
                SpUtils.putNotSp("sp_create_school_province", province)
                SpUtils.putNotSp("sp_create_school_city", city)
                SpUtils.putNotSp("sp_create_school_county", county)
                PeriodActivity.start(this)
            }
        }
        btn_edit.setOnClickListener {
            WebActivity.start(
                context = this,
                type = 21
            )
        }
    }

    /**
     * Passed to getLocations in getLoc, so location fixes that arrive later are delivered here.
     */
    var listener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val locationStr =
                LocationUtils.getInstance()!!.getLocationStr(this@NewSchoolActivity, location)
            // Splitting a non-blank string always gives at least one part, so split[0] below
            // exists.
            if (locationStr.isNotBlank() && locationStr.split(",")
                    .isNotEmpty()
            ) {
                // Closes the request dialog only once a non-blank location string arrives.
                RequestDialog.dismiss()
                val split = locationStr.split(",")
                // The label and address both take the first part.
                tv_address.text = split[0]
                address = split[0]
                // each region part drops its last character
                if (split.size > 1) {
                    // Parts missing from a shorter string leave earlier values in place; for
                    // example, a two-part string updates only the province.
                    province = split[1].substring(0, split[1].length - 1)
                }
                if (split.size > 2) {
                    city = split[2].dropLast(1)
                }
                if (split.size > 3) {
                    county = split[3].dropLast(1)
                }
            }
        }

        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    }

    private fun getLoc() {
        // If getInstance returns null, or no string comes back, nothing changes here. Unlike the
        // listener, this path keeps each region part whole.
        val locations = LocationUtils.getInstance()?.getLocations(this, listener)
        if (locations != null && locations.split(",").isNotEmpty()) {
            val split = locations.split(",")
            tv_address.text = split[0]
            address = split[0]
            if (split.size > 1) {
                province = split[1]
            }
            if (split.size > 2) {
                city = split[2]
            }
            if (split.size > 3) {
                county = split[3]
            }
        }
    }

    /**
     * This is an event-bus subscriber; the finish() call inside resolves to Activity.finish(), not
     * to this overload.
     */
    @Subscribe
    fun finish(commonEvent: CommonEvent) {
        when (commonEvent.type) {
            1 -> {
                finish()
            }
            20 -> {
                // The event object is turned into a string and parsed as JSON. A key that is
                // absent keeps the previous value, and the province key is spelled "provice".
                val object1 = JSONObject("${commonEvent.`object`}")
                if (object1.has("provice")) {
                    province = object1.getString("provice");
                }
                if (object1.has("city")) {
                    city = object1.getString("city");
                }
                if (object1.has("county")) {
                    county = object1.getString("county");
                }
                var town = ""
                if (object1.has("town")) {
                    town = object1.getString("town");
                }
                // The parts are joined with no separator, and town is used only here, empty when
                // absent. For example, province "P", city "C", county "K" and no town give "PCK".
                address = province + city + county + town
                tv_address.text = province + city + county + town
            }
        }
    }

    override fun initSubscribe() {

    }
}
