/*
 * Collects one plan parameter from the user and posts it back on the event bus. `start` puts
 * typeName, typeIndex and localData into the Intent, and `init` reads them back. `initData` then
 * matches typeName against string resources to set the title, hint and input mode. For health type
 * or sports, it also starts a ViewModel load whose LiveData result opens a drop-down list. Dates
 * come back from CalendarSelectActivity through `onActivityResult`. On confirm, the text (or the
 * chosen HealthClassBean for list types) is posted as a ParentEvent and the screen finishes.
 */
package com.obvera.parent.home.myplan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.ui.CalendarSelectActivity
import org.greenrobot.eventbus.Subscribe

class EnterParaActivity : BaseActivity() {

    /**
     * Drives every `when` in this class by comparison with localized string resources. A value
     * matching none of them gets no title or mode, posts nothing on confirm, yet still finishes.
     */
    private var typeName = ""
    var typeIndex = -1
    private var localData = ""
    /**
     * Set only by the drop-down callback. It is posted instead of the text for health type and
     * sports, so it stays null if the field only holds prefilled localData.
     */
    var selectedBean: HealthClassBean? = null

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        )[HomeViewModel::class.java]
    }

    override fun setLayoutViewId() = R.layout.activity_enter_para

    override fun init() {
        typeName = intent.getStringExtra("typeName")
        localData = intent.getStringExtra("localData")
        typeIndex = intent.getIntExtra("typeIndex", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.school_name_status_bar))
        findViewById<Button>(R.id.btn_next).text = getString(R.string.confirm)
    }

    override fun initData() {
        try {
            // Prefills the field with the caller's existing value, so editing starts from it.
            if (localData.isNotBlank()) {
                findViewById<EditText>(R.id.school_name_et).setText(localData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        when (typeName) {
            getString(R.string.plan_name) -> {
                setTitle(getString(R.string.plan_name), getString(R.string.please_enter_a_name))
                findViewById<LinearLayout>(R.id.drop_down_btn).visibility = View.GONE
                // Replaces the field's filters with one that caps the plan name at 15 characters.
                val filters = arrayOfNulls<InputFilter>(1)
                filters[0] = InputFilter.LengthFilter(15)
                findViewById<EditText>(R.id.school_name_et).filters = filters
            }
            getString(R.string.health_type) -> {
                setTitle(getString(R.string.health_type),getString(R.string.please_write) + getString(R.string.health_type))
                // With no key listener the field cannot be typed into, so its value comes only
                // from the drop-down or the calendar.
                findViewById<EditText>(R.id.school_name_et).keyListener = null
                // Loads the list on entry; the drop-down opens once the result reaches the
                // observer in `initSubscribe`.
                homeViewModel.getHealthTypeList()
            }
            getString(R.string.do_project) -> {
                setTitle(getString(R.string.do_project),getString(R.string.please_write) + getString(R.string.do_project))
                findViewById<EditText>(R.id.school_name_et).keyListener = null
                // School id comes from shared preferences, or is empty when unset.
                homeViewModel.getSportsList(SpUtils.getStringSp("sp_default_student_school_id") ?: "")
            }
            getString(R.string.starting_time) -> {
                setTitle(getString(R.string.starting_time),getString(R.string.please_write) + getString(R.string.starting_time))
                findViewById<EditText>(R.id.school_name_et).keyListener = null
                // Time types swap the arrow icon for a calendar icon.
                findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_calendar).visibility = View.VISIBLE
            }
            getString(R.string.end_time) -> {
                setTitle(getString(R.string.end_time),getString(R.string.please_write) + getString(R.string.end_time))
                findViewById<EditText>(R.id.school_name_et).keyListener = null
                findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_calendar).visibility = View.VISIBLE
            }
            getString(R.string.plan_profile) -> {
                setTitle(getString(R.string.plan_profile), getString(R.string.please_write) + getString(R.string.plan_profile))
                findViewById<LinearLayout>(R.id.drop_down_btn).visibility = View.GONE
            }
        }
    }

    private fun setTitle(title: String, hint: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<EditText>(R.id.school_name_et).hint = hint
    }

    override fun initListener() {
        // Counts touch events and clicks the parent layout on every second one, so tapping the
        // read-only field reopens the list or calendar. Returning false lets the EditText still
        // handle the touch itself.
        findViewById<EditText>(R.id.school_name_et).setOnTouchListener(object : View.OnTouchListener {
            var touch_flag = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                touch_flag++
                if (touch_flag == 2) {
                    touch_flag = 0
                    findViewById<LinearLayout>(R.id.school_name_layout).performClick()
                }
                return false
            }
        })

        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.school_name_layout).setOnClickListener {
            // Reloads the list each time, so the drop-down is shown again through the LiveData
            // observer rather than directly.
            when (typeName) {
                getString(R.string.health_type) -> {
                    homeViewModel.getHealthTypeList()
                }
                getString(R.string.do_project) -> {
                    homeViewModel.getSportsList(SpUtils.getStringSp("sp_default_student_school_id") ?: "")
                }
                // Both time types open the calendar with request code 100, which
                // `onActivityResult` matches.
                getString(R.string.starting_time),getString(R.string.end_time) -> {
                    CalendarSelectActivity.start(this, 100)
                }
            }
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            var s = findViewById<EditText>(R.id.school_name_et).text.toString().trim()
            // Text that is empty after trimming shows an error toast naming typeName and keeps the
            // screen open.
            if (!TextUtils.isEmpty(s)) {
                when (typeName) {
                    getString(R.string.plan_name) -> {
                        BusUtils.post(ParentEvent(ParentEvent.PLAN_NAME, s))
                    }
                    getString(R.string.health_type) -> {
                        // Posts the selected bean rather than `s`; the text check above only
                        // confirms the field is not empty.
                        BusUtils.post(ParentEvent(ParentEvent.PLAN_HEALTH_TYPE, selectedBean))
                    }
                    getString(R.string.do_project) -> {
                        BusUtils.post(ParentEvent(ParentEvent.PLAN_DO_PROJECT, selectedBean))
                    }
                    getString(R.string.starting_time) -> {
                        BusUtils.post(ParentEvent(ParentEvent.PLAN_START_TIME, s))
                    }
                    getString(R.string.end_time) -> {
                        BusUtils.post(ParentEvent(ParentEvent.PLAN_END_TIME, s))
                    }
                    getString(R.string.plan_profile) -> {
                        BusUtils.post(ParentEvent(ParentEvent.PLAN_PROFILE, s))
                    }
                }
                finish()
            } else {
                Kit.showErrorToast(getString(R.string.please_write) + typeName)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results, other request codes and missing data.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing "date" extra clears the field.
            val s = data.getStringExtra("date") ?: ""
            findViewById<EditText>(R.id.school_name_et).setText(s)
        }
    }

    override fun initSubscribe() {
        // Null results, null success lists and empty lists show nothing.
        homeViewModel.getHealthTypeListResult.observe(this) { result ->
            if(result == null) return@observe
            val success = result.success
            if (success != null) {
                if(success.isNotEmpty()){
                    showDropDown(success)
                }
            }
        }

        homeViewModel.getSportsListResult.observe(this) { result ->
            if(result == null) return@observe
            val success = result.success
            if (success != null) {
                if(success.isNotEmpty()){
                    showDropDown(success)
                }
            }
        }
    }

    /**
     * Holds the last chosen drop-down index, used to look up the matching entry in `list`.
     */
    private var selectIndex = -1
    private fun showDropDown(list: java.util.ArrayList<HealthClassBean>) {
        val listStr = arrayListOf<DropDownBean>()
        list.forEach {
            // Each entry is labelled by title, else name, else an empty string; the same rule
            // fills the field on selection.
            listStr.add(DropDownBean( if(it.title.isNotBlank()) it.title else if(it.name.isNotBlank()) it.name else ""))
        }
        // Anchored to the field's layout and given the current field text along with the labels.
        DropDownWindow(this, findViewById(R.id.school_name_layout),
            listStr, findViewById<EditText>(R.id.school_name_et).text.toString()
        ) { index ->
            selectIndex = index
            var s = if(list[selectIndex].title.isNotBlank()) list[selectIndex].title else if(list[selectIndex].name.isNotBlank()) list[selectIndex].name else ""
            findViewById<EditText>(R.id.school_name_et).setText(s)
            // The index from the window points into the same list the labels were built from, so
            // the bean matches the shown label.
            selectedBean = list[selectIndex]
        }
    }


    /**
     * Closes this screen when a CommonEvent of type FINISH_ACTIVITY arrives; other event types are
     * ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "EnterParaActivity"

        /**
         * typeName：参数名称
         * typeIndex：参数索引
         * localData：本地已有数据，用于输入框初始显示
         */
        fun start(context: Context, typeName: String, typeIndex: Int, localData: String = "") {
            val starter = Intent(context, EnterParaActivity::class.java)
            starter.putExtra("typeName", typeName)
            starter.putExtra("typeIndex", typeIndex)
            // localData defaults to empty, so `initData` leaves the field blank unless a value is
            // passed.
            starter.putExtra("localData", localData)
            context.startActivity(starter)
        }
    }
}
