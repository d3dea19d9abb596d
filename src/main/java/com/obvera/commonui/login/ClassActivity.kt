/*
 * Lets the user pick an existing class for a grade, or type a new class name, and then moves
 * registration or binding forward. The "style" extra picks the mode, and the mode sets both the
 * layout and what the next button does. School, grade, identity and subject are read from SpUtils,
 * and bus events can replace them later. In select modes, the class list is fetched for the grade
 * and shown in a drop-down, and a pick sets selectIndex. In create modes, the class is saved first
 * and its returned id goes to the same confirmEvent step.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.network.bean.ClassBean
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

class ClassActivity : BaseActivity() {

    private val personalViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java) }
    /** 教师注册时的学校id */
    private var schoolId = ""
    /** 选择的年级id */
    private var gradeId = ""
    /**
     * Classes for the current grade. This list is replaced each time a class-list result arrives.
     */
    private val list = arrayListOf<ClassBean>()
    /**
     * Position of the picked class in list, or -1 when nothing is picked. It is reset to -1
     * whenever list is reloaded.
     */
    private var selectIndex = -1
    private var portSelected = "" //身份
    /**
     * One of the four mode constants, read from the intent extra.
     */
    private var style = -1
    private var subject = ""
    /**
     * Only assigned in the two select modes, and only read by the listeners of those same modes.
     */
    private lateinit var cvCreate: CardView

    companion object {
        private const val TAG = "ClassActivity"
        private const val TEACHER = "1" //教师
        private const val PARENT = "2" //家长
        private const val CREATE_CLASS = 1 //添加班级
        private const val SELECT_CLASS = 2 //选择班级
        private const val BIND_CLASS_FOR_TEACHER = 3 //教师修改绑定信息
        private const val CREATE_CLASS_FOR_BIND_TEACHER = 4 //修改绑定信息时，创建班级

        /**
         * Opens this screen in the given mode. The create button uses it to stack a second
         * instance of this screen on top of the current one.
         */
        fun start(context: Context, style: Int) {
            val intent = Intent(context, ClassActivity::class.java)
            intent.putExtra("style", style)
            context.startActivity(intent)
        }

    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_next_step
    }

    override fun init() {
        // With no extra, the mode is 2, which is SELECT_CLASS.
        style = intent.getIntExtra("style", 2)
    }

    override fun initData() {
        // The current department id wins over the register-time school id. For example, if
        // current_depId is blank and the register id is "12", then schoolId becomes "12".
        schoolId = if (SpUtils.getStringNotSp("current_depId").toString().isBlank()) SpUtils.getStringNotSp("sp_register_select_school_id").toString() else SpUtils.getStringNotSp("current_depId").toString()
        gradeId = SpUtils.getStringNotSp("sp_register_select_grade_id").toString()
        portSelected = SpUtils.getStringNotSp("current_identity").toString()
        subject = SpUtils.getStringNotSp("sp_register_select_subject").toString()
        // Its answer arrives through getClassListResult in initSubscribe, which fills list.
        personalViewModel.getClassList(gradeId)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.status_bar))
        val title = findViewById<TextView>(R.id.title_name)
        title.text = getString(R.string.str_class)
        // Create modes hide the drop-down row and show a text field. Select modes show the
        // drop-down and a create-class card.
        when (style) {
            CREATE_CLASS, CREATE_CLASS_FOR_BIND_TEACHER -> {
                findViewById<LinearLayout>(R.id.item_layout).visibility = View.GONE
                findViewById<EditText>(R.id.item_et).visibility = View.VISIBLE
                findViewById<EditText>(R.id.item_et).hint = getString(R.string.please_enter_class)
                findViewById<View>(R.id.create_view).visibility = View.GONE
            }
            SELECT_CLASS, BIND_CLASS_FOR_TEACHER -> {
                findViewById<TextView>(R.id.item_tv).text = getString(R.string.please_select_class)
                findViewById<View>(R.id.create_view).visibility = View.VISIBLE
                cvCreate = findViewById<View>(R.id.create_view).findViewById(R.id.cv_create)
                findViewById<View>(R.id.create_view).findViewById<TextView>(R.id.tv_create_prompt).text = getString(R.string.class_not_exist)
                findViewById<View>(R.id.create_view).findViewById<TextView>(R.id.tv_create_title).text = getString(R.string.create_class)
            }
        }
        // Limits a typed class name to 10 characters.
        findViewById<EditText>(R.id.item_et).filters = arrayOf(InputFilter.LengthFilter(10))
    }

    override fun initListener() {
        when (style) {
            SELECT_CLASS -> {
                // Leaves this screen open. It is closed later only by a CommonEvent of type 1.
                cvCreate.setOnClickListener {
                    start(this, CREATE_CLASS)
                }
            }
            BIND_CLASS_FOR_TEACHER -> {
                cvCreate.setOnClickListener {
                    start(this, CREATE_CLASS_FOR_BIND_TEACHER)
                }
            }
        }
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener { finish() }
        // An empty list means nothing can be picked, so the user is pointed at creating a class
        // instead.
        findViewById<LinearLayout>(R.id.item_layout).setOnClickListener {
            if (list.isNotEmpty()) {
                showDropDown()
            } else {
                Kit.showToast(getString(R.string.please_create_class))
            }
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            when (style) {
                CREATE_CLASS, CREATE_CLASS_FOR_BIND_TEACHER -> {
                    val className = findViewById<EditText>(R.id.item_et).text.toString().trim()
                    // A trimmed blank name is rejected before any request is sent. The save result
                    // then calls confirmEvent with the new class id.
                    if (!TextUtils.isEmpty(className)) {
                        //必须先创建班级
                        personalViewModel.saveAppClassInfo(gradeId, className, schoolId)
                    } else {
                        Kit.showErrorToast(getString(R.string.please_enter_class))
                    }
                }
                SELECT_CLASS, BIND_CLASS_FOR_TEACHER -> {
                    // selectIndex is checked because the label already holds prompt text after a
                    // reload. Requiring it to be 0 or more also keeps list[selectIndex] inside the
                    // list.
                    if (!TextUtils.isEmpty(findViewById<TextView>(R.id.item_tv).text.toString().trim()) && selectIndex >= 0) {
                        confirmEvent()
                    } else {
                        Kit.showErrorToast(getString(R.string.please_select_class))
                    }
                }
            }
        }
    }

    /**
     * A non-empty classId (from a newly created class) is used as is. Otherwise the id comes from
     * the picked row.
     */
    private fun confirmEvent(classId: String = "") {
        var aclassid = classId
        if (TextUtils.isEmpty(aclassid)) {
            aclassid = list[selectIndex].id
        }
        // Binding modes only store the class id and go on to subject selection. They never save a
        // teacher here.
        if (style == BIND_CLASS_FOR_TEACHER || style == CREATE_CLASS_FOR_BIND_TEACHER) {
            SpUtils.putNotSp("sp_register_select_class_id", aclassid)
            SubjectActivity.start(this, direction = 3)
        } else {
            // A teacher is saved on the server, and the success dialog follows. A parent's class
            // id is stored and the flow moves on to student info. Any other identity value does
            // nothing.
            if (portSelected == TEACHER) {
                personalViewModel.saveAppTeacher(aclassid, subject, schoolId)
            } else if (portSelected == PARENT) {
                SpUtils.putNotSp("sp_register_select_class_id", aclassid)
                StudentInfoActivity.start(this)
            }
        }
    }

    /**
     * Both closing the dialog and confirming it post the same type-1 event, and that event
     * finishes this screen.
     */
    private fun showRegisterSuccessDialog() {
        val dialog = RegisterSuccessDialog(this)
        dialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                BusUtils.post(CommonEvent(1, null))
            }

            override fun onClose() {
                BusUtils.post(CommonEvent(1, null))
            }
        })
        dialog.show()
    }

    /**
     * Same as the registration dialog, but with text for a created class. Nothing in this file
     * calls it.
     */
    private fun showCreateSuccessDialog() {
        val dialog = RegisterSuccessDialog(this)
        dialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                BusUtils.post(CommonEvent(1, null))
            }

            override fun onClose() {
                BusUtils.post(CommonEvent(1, null))
            }
        })
        dialog.setContentTv(getString(R.string.create_class_success))
        dialog.setBtnTv(getString(R.string.confirm))
        dialog.show()
    }

    /**
     * Each row is labelled with the class name, or an empty string when the name is null. The
     * current label is passed in as the pre-selected entry.
     */
    private fun showDropDown() {
        val tempList = ArrayList<DropDownBean>()
        for (item in list) {
            tempList.add(DropDownBean(item.name ?: ""))
        }
        DropDownWindow(
            this,
            findViewById<LinearLayout>(R.id.item_layout),
            tempList,
            findViewById<TextView>(R.id.item_tv).text.toString()
        ) { position ->
            selectIndex = position
            // The callback position indexes list directly, so the rows stay in the same order as
            // list.
            findViewById<TextView>(R.id.item_tv).text = list[selectIndex].name
        }
    }

    override fun initSubscribe() {
        //获取班级列表
        personalViewModel.getClassListResult.observe(this) {
            // A null result is ignored. If success is null, the current list and selection are
            // left as they are.
            it ?: return@observe
            it.success?.let { classData ->
                this@ClassActivity.list.clear()
                // Clearing the pick here stops an old index from pointing into the new list.
                selectIndex = -1
                findViewById<TextView>(R.id.item_tv).text = getString(R.string.please_select_class)
                if (classData.isNotEmpty()) {
                    this@ClassActivity.list.addAll(classData)
                }
            }
        }

        //保存班级信息
        personalViewModel.saveAppClassInfoResult.observe(this) {
            it ?: return@observe
            // The error and success branches are checked separately, so a result carrying both
            // would show the toast and then also continue.
            it.error?.let { Kit.showErrorToast(it) }
            it.success?.let { classId ->
                confirmEvent(classId)
            }
        }

        //新增教师信息
        personalViewModel.saveAppTeacherResult.observe(this) {
            it ?: return@observe
            it.error?.let { Kit.showErrorToast(it) }
            it.success?.let {
                showRegisterSuccessDialog()
            }
        }
    }

    /**
     * It is sticky, so an event posted before this screen subscribed is still delivered. A type-1
     * event finishes every instance of this screen that is open, including one stacked for class
     * creation.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            1 -> {
                finish()
            }
            // Types 19, 20, 21 and 28 replace identity, school, grade and subject with the event
            // payload as a string.
            19 -> {
                portSelected = event.`object`.toString()
            }
            20 -> {
                schoolId = event.`object`.toString()
            }
            21 -> {
                gradeId = event.`object`.toString()
                // A new grade triggers a fresh class-list request. Its observer then clears both
                // the list and the pick.
                personalViewModel.getClassList(gradeId)
            }
            28 -> {
                subject = event.`object`.toString()
            }
        }
    }

}
