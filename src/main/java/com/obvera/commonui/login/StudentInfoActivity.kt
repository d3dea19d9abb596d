/*
 * Collects a student's gender, name, birthday and relation to the parent, then asks
 * PersonalViewModel to bind the student to the school, grade and class picked earlier in
 * registration. Choosers write into the TextViews and into the activity's fields, and the next
 * button validates the TextViews before calling bindStudent. When the bind result arrives, a
 * success dialog is shown, and its button posts bus events. The type-1 event makes this screen
 * finish itself.
 */
package com.obvera.commonui.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.dialog.SelectDateWindow
import com.obvera.commonutils.dialog.SelectTypeWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.activity_student_info.*

import org.greenrobot.eventbus.Subscribe

/**
 * 填写学生信息
 */
class StudentInfoActivity : BaseActivity() {
    companion object {
        private const val TAG = "StudentInfoActivity"

        /**
         * Starts the screen with a plain intent and no extras, because every input comes from
         * shared storage or from the user.
         */
        fun start(context: Context) {
            val intent = Intent(context, StudentInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first access, so the view model exists once initSubscribe or the next button
     * first touches it, and it is scoped to this activity through the factory.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        val factory = ViewModelFactory(this)
        ViewModelProvider(this, factory)[PersonalViewModel::class.java]
    }

    /**
     * These three ids are filled in initData and passed unchanged to bindStudent.
     */
    private var schoolId = ""
    private var gradeId = ""
    private var classId = ""
    private var name = ""
    /**
     * Holds the gender code ("1" or "2") set by showSexDialog, not the displayed label, and stays
     * empty until a gender is picked.
     */
    private var sex = ""
    private var birthday = ""
    private var relation = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_student_info
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.student_info)
    }

    override fun initData() {
        // Reads the school, grade and class ids stored under these keys in shared storage by an
        // earlier registration step.
        schoolId = SpUtils.getStringNotSp("sp_register_select_school_id").toString()
        gradeId = SpUtils.getStringNotSp("sp_register_select_grade_id").toString()
        classId = SpUtils.getStringNotSp("sp_register_select_class_id").toString()
    }

    override fun initListener() {
        clear_btn.setOnClickListener { student_name_et.setText("") }
        btn_next.setOnClickListener {
            val userName = student_name_et.text.toString().trim()
            val sexText = student_sex_tv.text.toString().trim()
            val birthdayText = student_birth_tv.text.toString().trim()
            val relationText = student_relation_tv.text.toString().trim()
            // Checks run in this order and only the first empty field is reported, so with both
            // gender and name blank the user sees only the gender prompt.
            when {
                TextUtils.isEmpty(sexText) -> {
                    Kit.showErrorToast(R.string.please_select_gender)
                }

                TextUtils.isEmpty(userName) -> {
                    Kit.showErrorToast(R.string.please_input_student_name)
                }

                TextUtils.isEmpty(birthdayText) -> {
                    Kit.showErrorToast(R.string.please_select_birthday)
                }

                TextUtils.isEmpty(relationText) -> {
                    Kit.showErrorToast(R.string.please_select_relation)
                }

                else -> {
                    name = userName
                    // Sends the gender code from the sex field, the birthday as shown in the
                    // TextView, and the trimmed name and relation text.
                    personalViewModel.bindStudent(sex, birthdayText, schoolId, gradeId, classId, name, relationText)
                }
            }
        }

        // The text and its surrounding row open the same chooser, so a tap anywhere on the row
        // works.
        student_sex_tv.setOnClickListener {
            showSexDialog()
        }

        student_sex_ll.setOnClickListener {
            showSexDialog()
        }

        student_birth_tv.setOnClickListener {
            showBirthDialog()
        }

        student_birth_ll.setOnClickListener {
            showBirthDialog()
        }

        student_relation_tv.setOnClickListener {
            showDropDown()
        }

        student_relation_ll.setOnClickListener {
            showDropDown()
        }
    }

    override fun initSubscribe() {
        personalViewModel.bindStudentResult.observe(this) {
            // A null result is ignored, and only a result with a non-null success shows the
            // dialog; nothing is shown here for other results.
            val bindResult = it ?: return@observe
            if (bindResult.success != null) {
                showSuccessDialog()
            }
        }
    }

    /**
     * Reacts only to CommonEvent type 1, which the success dialog's confirm button posts, and
     * closes this screen.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == 1) {
            finish()
        }
    }

    private fun showBirthDialog() {
        // Month and day are zero-padded to two digits, so month 3 and day 7 show as "-03-07" in
        // the TextView.
        val selectDateWindow =
            SelectDateWindow(this, true, true, true) { year, month, day ->
                student_birth_tv.text =
                    "$year-${if (month < 10) "0$month" else month}-${if (day < 10) "0$day" else day}"
                birthday = "$year/${if (month < 10) "0$month" else month}/${if (day < 10) "0$day" else day}"
            }
        selectDateWindow.showAtLocation(student_birth_ll, Gravity.BOTTOM, 0, 0)
    }

    private fun showSexDialog() {
        val lista = listOf(
            getString(R.string.male),
            getString(R.string.female)
        )
        // Position 0 (male) maps to code "1", and any other position maps to "2". The chosen label
        // is shown in the TextView.
        SelectTypeWindow(this, student_sex_ll, lista, getString(R.string.please_select_gender),
            { title, position ->
                sex = if (position == 0) "1" else "2"
                student_sex_tv.text = title
            }, true, 0
        )
    }

    /**
     * A new list of the six relation options is built each time, with the current relation text
     * passed as the selection. The tapped item's title is written back to the TextView.
     */
    private fun showDropDown() {
        val lists = ArrayList<DropDownBean>()
        lists.add(DropDownBean(getString(R.string.father), false))
        lists.add(DropDownBean(getString(R.string.mother), false))
        lists.add(DropDownBean(getString(R.string.grandfather), false))
        lists.add(DropDownBean(getString(R.string.grandmother), false))
        lists.add(DropDownBean(getString(R.string.grandpa), false))
        lists.add(DropDownBean(getString(R.string.maternal), false))
        DropDownWindow(this, student_relation_ll, lists, student_relation_tv.text.toString(),
            object : DropDownWindow.ItemClickListener {
                override fun onItemClick(position: Int) {
                    student_relation_tv.text = lists[position].title
                    relation = lists[position].title
                }
            })
    }

    private fun showSuccessDialog() {
        val confirmDialog = SuccessDialog(this)
        // The close control is hidden, so the confirm button is the way out of this dialog.
        confirmDialog.isHideClose(true)
        confirmDialog.setContentTv(getString(R.string.bind_successfully))
        confirmDialog.setBtnTv(getString(R.string.back))
        confirmDialog.setOnConfirmListener(object : SuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                // Type 8 is posted before type 1, so its subscribers receive it before this screen
                // finishes on type 1.
                BusUtils.post(CommonEvent(8, null))
                BusUtils.post(CommonEvent(1, null))
            }

            override fun onClose() {
            }
        })
        confirmDialog.show()
    }

    private fun showCreateDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.student_not_exist))
        alertDialogBuilder.setMessage(getString(R.string.confirm_create_student))
        alertDialogBuilder.setPositiveButton(getString(R.string.establish)) { _, _ ->
            RequestDialog.show(this)
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.return_inspect)
        ) { dialog, _ ->
            dialog.dismiss()
        }
        val chooseDialog = alertDialogBuilder.create()
        chooseDialog.show()
    }
}
