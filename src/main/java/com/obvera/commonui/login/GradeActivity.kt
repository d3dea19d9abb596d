/*
 * Lets the user pick a grade from the list loaded for a school, stores the choice and moves on to
 * ClassActivity. initData picks the school id from stored values and requests the list. The
 * observer replaces the list and clears the selection, and the drop-down sets selectIndex. The
 * next button saves the grade id, posts CommonEvent 21 and starts ClassActivity with mode 3 when
 * type is 1, otherwise mode 2. A sticky CommonEvent 20 reloads grades for another school, and type
 * 1 closes the screen.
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
import com.obvera.commonui.network.bean.GradeBean
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class GradeActivity : BaseActivity() {

    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }

    private var schoolId = ""
    private val list = arrayListOf<GradeBean>()
    /**
     * An index into list, or -1 when nothing is chosen; it is reset whenever the list is replaced.
     */
    private var selectIndex = -1
    private var type = -1

    companion object {
        private const val TAG = "GradeActivity"
        fun start(
            context: Context,
            type: Int = -1
        ) {
            val intent = Intent(context, GradeActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_next_step
    }

    override fun init() {
        type = intent.getIntExtra("type", -1)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.status_bar))
    }

    override fun initData() {
        // A non-blank current_depId wins; otherwise the school chosen during registration is used.
        schoolId = if (SpUtils.getStringNotSp("current_depId").toString().isBlank()) {
            SpUtils.getStringNotSp("sp_register_select_school_id").toString()
        } else {
            SpUtils.getStringNotSp("current_depId").toString()
        }
        personalViewModel.getGradeList(schoolId)
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.item_layout).setOnClickListener {
            if (list.isNotEmpty()) {
                showDropDown()
            }
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Both a non-empty label and a valid index are needed; a reload clears both together.
            if (findViewById<TextView>(R.id.item_tv).text.toString()
                    .trim().isNotEmpty() && selectIndex >= 0
            ) {
                SpUtils.putNotSp("sp_register_select_grade_id", list[selectIndex].id)
                // The grade id is both saved and sent as event type 21 for later screens.
                BusUtils.postSticky(CommonEvent(21, list[selectIndex].id))
                if (type == 1) {
                    ClassActivity.start(this, 3)
                } else {
                    ClassActivity.start(this, 2)
                }
            } else {
                Kit.showErrorToast(getString(R.string.please_select_grade))
            }
        }
    }

    private fun showDropDown() {
        val arrayList = arrayListOf<DropDownBean>()
        // The items keep the order of list, with null names shown as empty, so the index the
        // drop-down returns maps straight back into list. Picking the third entry gives index 2.
        list.forEach {
            arrayList.add(DropDownBean(it.name ?: ""))
        }
        DropDownWindow(
            this,
            findViewById(R.id.item_layout),
            arrayList,
            findViewById<TextView>(R.id.item_tv).text.toString()
        ) {
            selectIndex = it
            findViewById<TextView>(R.id.item_tv).text = list[selectIndex].name
        }
    }

    override fun initSubscribe() {
        personalViewModel.getGradeListResult.observe(this) {
            it ?: return@observe
            it.error?.let {
                Kit.showErrorToast(it)
            }
            it.success?.let {
                // An empty result keeps the previous list and selection.
                if (it.isNotEmpty()) {
                    list.clear()
                    list.addAll(it)
                    selectIndex = -1
                    findViewById<TextView>(R.id.item_tv).text = ""
                }
            }
        }
    }

    ///****************EventBus**********************///
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        // Event 20 carries the new school id in its object. The observer then resets the selection
        // if the reload returns any grades.
        when (event.type) {
            1 -> {
                finish()
            }
            20 -> {
                schoolId = event.`object`.toString();
                personalViewModel.getGradeList(schoolId)
            }
        }
    }
}
