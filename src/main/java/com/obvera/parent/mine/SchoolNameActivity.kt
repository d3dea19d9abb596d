/*
 * Lets the user find a school by name and pick one before moving on to the grade step. A search
 * runs from two places: each non-blank edit of the field, or the keyboard search action. Either
 * one calls mineViewModel.searchSchoolList. The searchSchoolListResult observer replaces list with
 * any non-empty result, clears the selection and opens the drop-down. Picking an entry stores its
 * index and writes the school name into the field. The Next button continues only with a non-empty
 * field and a picked index, and passes that school's schoolId on. A FINISH_ACTIVITY CommonEvent
 * closes the screen.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.SchoolBean
import org.greenrobot.eventbus.Subscribe

class SchoolNameActivity : BaseActivity() {

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java)
    }

    private val list = arrayListOf<SchoolBean>()

    /**
     * Index into list of the picked school, or -1 when none is picked. It goes back to -1 whenever
     * a new non-empty result set replaces list, so an old index never points into new data.
     */
    private var selectIndex = -1

    /**
     * True while the drop-down selection writes the picked name into the field.
     */
    private var settingPickedName = false

    override fun setLayoutViewId(): Int {
        return R.layout.activity_enter_para
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.school_name_status_bar))
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        // A trimmed, blank entry shows a toast instead of searching. Returning false leaves the
        // action unconsumed.
        findViewById<EditText>(R.id.school_name_et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val schoolName = findViewById<EditText>(R.id.school_name_et).text.toString().trim()
                if (!TextUtils.isEmpty(schoolName)) {
                    PublicUtils.hideSoftInput(this)
                    mineViewModel.searchSchoolList(schoolName)
                } else {
                    Kit.showErrorToast(getString(R.string.please_input_school_name))
                }
            }
            false
        }
        findViewById<EditText>(R.id.school_name_et).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Fires on every edit. The setText from the drop-down selection does not start a new
            // search.
            override fun afterTextChanged(s: Editable) {
                if (settingPickedName) return
                if (s.toString().isNotBlank()) {
                    val schoolName = s.toString()
                    mineViewModel.searchSchoolList(schoolName)
                }
            }
        })
        // Reopens the drop-down only after a search has filled list.
        findViewById<LinearLayout>(R.id.drop_down_btn).setOnClickListener {
            if (list.isNotEmpty()) {
                showDropDown()
            }
        }
        // Both checks are needed because selectIndex stays -1 until an entry is picked, and goes
        // back to -1 after each new non-empty result.
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.school_name_et).text.toString().trim()) &&
                selectIndex >= 0) {
                GradeActivity.start(this, list[selectIndex].schoolId)
            } else {
                Kit.showErrorToast(getString(R.string.please_input_school_name))
            }
        }
    }

    override fun initSubscribe() {
        mineViewModel.searchSchoolListResult.observe(this) {
            // A null result, a null success value or an empty list leaves the previous list and
            // selection untouched and does not reopen the drop-down.
            if (it == null) return@observe
            val data = it.success
            if (data != null) {
                if (data.isNotEmpty()) {
                    list.clear()
                    list.addAll(data)
                    selectIndex = -1
                    showDropDown()
                }
            }
        }
    }

    /**
     * Builds one unselected DropDownBean per school, in list order, so the index the callback
     * returns maps straight back into list. A null schoolName shows as an empty entry. The field's
     * current text is also passed to DropDownWindow.
     */
    private fun showDropDown() {
        val data = arrayListOf<DropDownBean>()
        list.forEach {
            data.add(DropDownBean(it.schoolName ?: "", false))
        }
        DropDownWindow(this, findViewById(R.id.school_name_layout), data,
            findViewById<EditText>(R.id.school_name_et).text.toString()) {
            selectIndex = it
            // The flag only needs to be raised around setText because the text watcher runs during
            // that call. Clearing it right after lets later typing search again.
            settingPickedName = true
            findViewById<EditText>(R.id.school_name_et).setText(list[selectIndex].schoolName)
            settingPickedName = false
        }
    }

    /**
     * EventBus subscriber that closes this screen when a CommonEvent of type FINISH_ACTIVITY
     * arrives.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

    companion object {
        private const val TAG = "SchoolNameActivity"
        fun start(context: Context) {
            val starter = Intent(context, SchoolNameActivity::class.java)
            context.startActivity(starter)
        }
    }
}
