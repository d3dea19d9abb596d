/*
 * Lets the user pick one or more period options for a school record and submit them. initData
 * requests the option list and reads school fields stored earlier under the sp_create_school_*
 * keys. initSubscribe fills list from the response, which enables the drop-down. Each pick in
 * showDropDown toggles a label in both period and the item_tv text, both kept as comma-joined
 * strings. The next button sends these values through saveAppSchoolInfo; on success the returned
 * id is stored and GradeActivity opens.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class PeriodActivity : BaseActivity() {
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))
            .get(PersonalViewModel::class.java)
    }

    /**
     * Filled from stored values in initData and sent unchanged with the save request.
     */
    private var schoolName = ""
    private var address = ""
    private var province = ""
    /**
     * Comma-joined labels chosen so far, mirrored in the item_tv text; starts empty.
     */
    private var period = ""
    private var city = ""
    private var county = ""

    /**
     * Period options from the server; stays empty until the first non-empty response, so the
     * drop-down cannot open before then.
     */
    private val list = ArrayList<TestTypeBean>()
    /**
     * Index of the last drop-down pick; -1 until the user picks once, which the next button
     * checks.
     */
    private var selectIndex = -1
    /**
     * 设置方法填写的布局ID
     */
    override fun setLayoutViewId(): Int {
        return R.layout.activity_next_step
    }

    /**
     * 初始化控件，如适配器or初始化
     */
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        PublicUtils.setStatusBarView(this,findViewById(R.id.status_bar))

        findViewById<TextView>(R.id.title_name).text = getString(R.string.period)
        findViewById<TextView>(R.id.item_tv).text = getString(R.string.please_select_period)
    }

    /**
     * 具体方法处理
     */
    override fun initData() {
        // The result arrives later through getTestTypeListResult, observed in initSubscribe.
        personalViewModel.getTestTypeList("period")

        schoolName = SpUtils.getStringNotSp("sp_create_school_name").toString()
        address = SpUtils.getStringNotSp("sp_create_school_address").toString()
        province = SpUtils.getStringNotSp("sp_create_school_province").toString()
        city = SpUtils.getStringNotSp("sp_create_school_city").toString()
        county = SpUtils.getStringNotSp("sp_create_school_county").toString()
    }

    /**
     * 初始化点击事件
     */
    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener{
            finish()
        }
        findViewById<LinearLayout>(R.id.item_layout).setOnClickListener{
            if (list.isNotEmpty()){
                showDropDown()
            }
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener{
            // Needs both a non-blank label text and at least one pick; after every label is
            // toggled off the text is empty and the toast shows again.
            if (findViewById<TextView>(R.id.item_tv).text.toString().trim().isNotEmpty()
                && selectIndex >= 0){
                // Only the stored school fields and period are filled in; every other argument is
                // an empty string.
                personalViewModel.saveAppSchoolInfo(address,city,
                    "", county,
                    "", "",
                    "", "",
                    schoolName,
                    period,
                    province,
                    "",
                    "",
                    ""
                )
            }else{
                Kit.showErrorToast(getString(R.string.please_select_period))
            }
        }
    }

    private fun showDropDown(){
        // The current item_tv text is passed along with the labels; a null label shows as an empty
        // entry.
        val pop  = DropDownWindow(this,findViewById(R.id.item_layout), ArrayList(list.map{
            DropDownBean(it.label ?: "")
        }),findViewById<TextView>(R.id.item_tv).text.toString(),true){
            // The callback receives the picked position in list.
            selectIndex = it

            // The first pick, while the text is empty or still shows the placeholder, replaces it
            // with the label.
            if(findViewById<TextView>(R.id.item_tv).text.isEmpty() || findViewById<TextView>(R.id.item_tv).text.contains(getString(R.string.please_select))){
                findViewById<TextView>(R.id.item_tv).text = ""
                period = list[selectIndex].label
                findViewById<TextView>(R.id.item_tv).text = list[selectIndex].label
            }else{
                // A label not yet shown is appended: text "A", pick "B" gives "A,B" and period
                // "A,B".
                if(!findViewById<TextView>(R.id.item_tv).text.toString().split(",").contains(list[selectIndex].label)){
                    period += "," + list[selectIndex].label
                    findViewById<TextView>(R.id.item_tv).text = findViewById<TextView>(R.id.item_tv).text.toString() + "," + list[selectIndex].label
                }else{
                    // A label already shown is removed: period "A,B", pick "A" rebuilds ",B", then
                    // the leading comma is cut to give "B".
                    val tempArr = period.split(",")
                    period = ""
                    tempArr.forEach{temp->
                        if(temp != list[selectIndex].label){
                            period += "," + temp
                        }
                    }
                    if(period.isNotBlank()){
                        period = period.substring(1)
                    }

                    // The same removal runs on the shown text so it stays in step with period.
                    val tempArr1 = findViewById<TextView>(R.id.item_tv).text.toString().split(",")
                    findViewById<TextView>(R.id.item_tv).text = ""
                    tempArr1.forEach{temp->
                        if(temp != list[selectIndex].label){
                            findViewById<TextView>(R.id.item_tv).text = findViewById<TextView>(R.id.item_tv).text.toString() + "," + temp
                        }
                    }
                    if(findViewById<TextView>(R.id.item_tv).text.isNotBlank()){
                        findViewById<TextView>(R.id.item_tv).text = findViewById<TextView>(R.id.item_tv).text.toString().substring(1)
                    }
                }
            }
        }
    }

    /**
     * 初始化接口订阅
     */
    override fun initSubscribe() {
        // An error toast and data can both occur; an empty success list keeps the previous
        // options.
        personalViewModel.getTestTypeListResult.observe(this, {
            it ?: return@observe
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            it.success?.let { data ->
                if (data.isNotEmpty()) {
                    list.clear()
                    list.addAll(data)
                }
            }
        })

        personalViewModel.saveAppSchoolInfoResult.observe(this, {
            it ?: return@observe
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            // A non-null id is stored under sp_register_select_school_id before the next screen
            // opens.
            it.success.let { data ->
                if (data != null) {
                    SpUtils.putNotSp("sp_register_select_school_id", data)
                    GradeActivity.start(this)
                }
            }
        })
    }

    /**
     * Because the subscription is sticky, a type 1 event posted before registration is still
     * delivered and closes this screen.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            1 -> {
                finish()
            }
        }
    }

    companion object{
        private const val TAG = "PeriodActivity"

        fun start(context: Context){
            context.startActivity(Intent(context, PeriodActivity::class.java))
        }
    }
}
