/*
 * Lets the user pick a school during registration from a list searched either by name or by
 * region. The region (province, city, county) comes from the device location, from a tapped school
 * or from a sticky event, and these fields are shared state. Whichever source writes them last
 * decides the next region search. initData asks PersonalViewModel for schools; initSubscribe
 * appends each non-empty result to list and hands it to the adapter. Submit needs a chosen school
 * and an address, stores the id, posts a sticky event and then opens a subject or grade screen
 * based on portSelected.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.SchoolBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonui.utils.LocationUtils
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.activity_select_or_create_school.*

import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class SelectSchoolActivity : BaseActivity() {

    /**
     * Created lazily on first use, scoped to this activity through ViewModelFactory.
     */
    private val personalViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java) }
    private lateinit var adapter: SchoolAdapter
    private lateinit var list: ArrayList<SchoolBean>
    /**
     * Blank means no school is chosen yet, and submit refuses to continue while it stays blank.
     */
    private var schoolIdSelected = ""
    private var schoolName = ""
    private var city = ""
    private var county = ""
    private var province = ""
    /**
     * Only "1" (SubjectActivity) and "2" (GradeActivity) lead anywhere; any other value makes
     * submit just store the id and post the event.
     */
    private var portSelected = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_select_or_create_school
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.select_school)
        adapter = SchoolAdapter()
        list = ArrayList()
        rv_school.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_school.adapter = adapter
    }

    override fun initData() {
        // getLoc runs before the search because it may fill province, city and county
        // synchronously, and the search reads them right after; if it returns nothing, the search
        // uses whatever region is already held.
        getLoc()
        personalViewModel.searchSchool("",city,county,province)
        val port = intent.getStringExtra("portSelected")
        // A missing extra leaves portSelected unchanged; a blank one falls back to the stored
        // current_identity when that is non-blank.
        if (port != null) {
            if (port.isBlank()){
                val current  = SpUtils.getStringNotSp("current_identity")
                if (!current.isNullOrBlank()) portSelected = current
            }else portSelected = port
        }
    }

    override fun initListener() {
        cv_create.setOnClickListener {
            NewSchoolActivity.start(this)
        }
        search_et.setOnEditorActionListener { v, actionId, _ ->
            if (actionId==EditorInfo.IME_ACTION_SEARCH){
                val inputSearch = search_et.text.toString().trim()
                // Region fields are wiped first, so a name search ignores location; empty input
                // instead clears the list and reruns initData, which re-reads the location and
                // searches by region.
                clearSearchPara()
                if (!TextUtils.isEmpty(inputSearch)){
                    schoolName = inputSearch
                    refreshData()
                }else {
                    list.clear()
                    initData()
                }
            }
            // Returning false leaves the editor action unconsumed so default handling still runs.
            false
        }

        tv_address.setOnClickListener {
            getLoc()
        }

        btn_submit.setOnClickListener {
            if (schoolIdSelected.isBlank()){
                Kit.showErrorToast(getString(R.string.please_select_school_prompt))
                return@setOnClickListener
            }
            // Passes only when the address text is non-blank and at least one of province, city or
            // county is set.
            if (tv_address.text.toString().isBlank()||(province.isBlank()&&county.isBlank()&&city.isBlank())){
                Kit.showToast(getString(R.string.edit_address_prompt))
                return@setOnClickListener
            }
            SpUtils.putNotSp("sp_register_select_school_id",schoolIdSelected)
            BusUtils.postSticky(CommonEvent(20,schoolIdSelected))

            when(portSelected){
                "1"->{
                    SubjectActivity.start(this)
                }
                "2"->{
                    GradeActivity.start(this)
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEach {
                it.isChecked = false
            }
            val item = adapter.getItem(position)
            item.isChecked = true
            adapter.notifyDataSetChanged()
            schoolIdSelected = item.schoolId.toString()
            province = item.province
            city = item.city
            county = item.county
            try {
                tv_address.text = "${province}${city}${county}${item.towns}${item.schoolName}"
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        btn_edit.setOnClickListener {
            WebActivity.start(this,null,null,21)
        }
    }

    /**
     * Called by LocationUtils when a fix arrives after getLoc, filling the same fields getLoc
     * fills when a location string is ready at once.
     */
    var listener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val addressStr = LocationUtils.getInstance()!!.getLocationStr(this@SelectSchoolActivity, location)
            // On a blank address string a prompt is shown and the fields stay untouched.
            if (addressStr.isNullOrBlank() || addressStr.split(",").isEmpty()) {
                Kit.showToast(getString(R.string.edit_address_prompt))
                return
            }
            RequestDialog.dismiss()
            val addrStrs = addressStr.split(",")
            // Part 0 is only displayed; parts 1 to 3 become province, city and county, e.g. a part
            // "Abc" is stored as "Ab".
            tv_address.text = addrStrs[0]
            // Each region part loses its last character (the administrative suffix)
            if (addrStrs.size>1) province = addrStrs[1].substring(0,addrStrs[1].length -1)
            if (addrStrs.size>2) city = addrStrs[2].substring(0,addrStrs[2].length -1)
            if (addrStrs.size>3) county = addrStrs[3].substring(0,addrStrs[3].length -1)
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

    private fun getLoc(){
        // A null result here leaves the address and region unchanged; a later fix goes through
        // listener.
        val locStr = LocationUtils.getInstance()?.getLocations(this, listener)
        if (locStr != null) {
            if (locStr.split(",").isNotEmpty()) {
                val addrStrs = locStr.split(",")
                // Same comma-separated layout and trimming as in onLocationChanged.
                tv_address.text = addrStrs[0]
                if (addrStrs.size>1) province = addrStrs[1].substring(0,addrStrs[1].length -1)
                if (addrStrs.size>2) city = addrStrs[2].substring(0,addrStrs[2].length -1)
                if (addrStrs.size>3) county = addrStrs[3].substring(0,addrStrs[3].length -1)
            }else {
                RequestDialog.show(this)
            }
        }
    }

    private fun clearSearchPara(){
        schoolName = ""
        city = ""
        county = ""
        province = ""
    }

    /**
     * Name-only search; clearing list first makes the observer show just the new results.
     */
    private fun refreshData(){
        list.clear()
        personalViewModel.searchSchool(schoolName,"","","")
    }

    override fun initSubscribe() {
        // Null results are ignored. Non-empty data is appended to list, and an empty reply resets
        // the adapter only when list is already empty, so earlier items stay on screen.
        personalViewModel.searchSchoolResult.observe(this, Observer {
            it ?: return@Observer
            val data =  it.success
            if (data!=null){
                if (data.isNotEmpty()){
                    list.addAll(data)
                    adapter.setList(list)
                }else {
                    if (list.isEmpty())adapter.setList(list)
                }
            }
        })
    }

    /**
     * Type 1 closes the screen, 19 sets portSelected from the event object, and 20 reads a region
     * from the object's text as JSON and searches by it.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent){
        when(event.type){
            1->{
                finish()
            }
            20->{
                val data = "${event.`object`}"
                val jsonObject = JSONObject(data)
                // Keys absent from the JSON keep the current field values; the province is read
                // under the key "provice".
                if (jsonObject.has("provice")) province = jsonObject.getString("provice")
                if (jsonObject.has("city")) city = jsonObject.getString("city")
                if (jsonObject.has("county")) county = jsonObject.getString("county")
                var town = ""
                if (jsonObject.has("town")) town = jsonObject.getString("town")
                // town is only displayed and is not passed to the search.
                tv_address.text = "${province}${city}${county}${town}"
                list.clear()
                personalViewModel.searchSchool("",city,county,province)
            }
            19->{
                portSelected = "${event.`object`}"
            }
        }
    }
    companion object{
        private const val TAG = "SelectSchoolActivity"
        /**
         * The default empty port makes initData fall back to the stored identity.
         */
        fun start(context: Context, portSelected: String = "") = context.startActivity(Intent(context, SelectSchoolActivity::class.java).putExtra("portSelected",portSelected))
    }
}
