/*
 * Lets the user pick one grade of a school and then moves on to class selection. The school id
 * comes from the intent, and grades load through PersonalViewModel into the shared list. The
 * drop-down writes the chosen position into selectIndex and the grade name into grade_tv. The next
 * button checks both before it opens ClassActivity with the chosen grade's id. A CommonEvent of
 * type FINISH_ACTIVITY closes the screen.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.GradeBean
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import kotlinx.android.synthetic.main.activity_grade.*
import org.greenrobot.eventbus.Subscribe

/**
 * 描述：年级界面
 */
class GradeActivity : BaseActivity() {
    // 学校Id
    private var schoolId = ""

    private val personalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(PersonalViewModel::class.java)
    }

    /**
     * Filled from the grade result; selectIndex indexes into it, and -1 means nothing has been
     * chosen yet.
     */
    private val list = ArrayList<GradeBean>()
    // 选中的年级位置
    private var selectIndex = -1

    override fun setLayoutViewId(): Int {
        return R.layout.activity_grade
    }

    override fun init() {
        // A missing extra becomes an empty string, which is still sent to getGradeList.
        schoolId = intent.getStringExtra("schoolId") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, grade_status_bar)
    }

    override fun initData() {
        personalViewModel.getGradeList(schoolId)
    }

    override fun initListener() {
        back_layout.setOnClickListener {
            finish()
        }
        grade_layout.setOnClickListener {
            if (list.isNotEmpty()) {
                showDropDown()
            }
        }
        btn_next.setOnClickListener {
            // Both checks must pass: the label must be non-blank and an index must have been
            // picked, so a grade is sent only after a drop-down choice.
            if (!TextUtils.isEmpty(grade_tv.text.toString().trim()) && selectIndex >= 0) {
                ClassActivity.start(this, schoolId, list[selectIndex].id)
            } else {
                Kit.showErrorToast(getString(R.string.please_select_grade))
            }
        }
    }

    private fun showDropDown() {
        val dropDownList = ArrayList<DropDownBean>()
        // Entries are built one per grade in the same order, so the position the window returns
        // indexes list directly; picking the third entry gives 2 and list[2].
        for (bean in list) {
            val dropDownBean = DropDownBean(bean.name ?: "")
            dropDownList.add(dropDownBean)
        }
        DropDownWindow(this, grade_layout, dropDownList, grade_tv.text.toString()) {
            selectIndex = it
            grade_tv.text = list[selectIndex].name
        }
    }

    override fun initSubscribe() {
        personalViewModel.getGradeListResult.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error.toString())
            }
            if (it.success != null) {
                val tempList = it.success
                // An empty result leaves the earlier grades in place.
                if (tempList.isNotEmpty()) {
                    list.clear()
                    list.addAll(tempList)
                }
            }
        }
    }

    @Subscribe
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "GradeActivity"

        fun start(context: Context, schoolId: String?) {
            val intent = Intent(context, GradeActivity::class.java)
            intent.putExtra("schoolId", schoolId)
            context.startActivity(intent)
        }
    }
}
