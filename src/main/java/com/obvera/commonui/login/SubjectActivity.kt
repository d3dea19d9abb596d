/*
 * Lets the user pick a teaching subject from a list loaded through PersonalViewModel, then either
 * saves the choice and moves on to GradeActivity or binds the teacher to a class. The flow runs in
 * order: init reads the launch extras, initData requests the subject list, initSubscribe fills
 * list, the dropdown sets selectIndex, and btn_next branches on direction. A successful bind opens
 * a dialog whose confirm button posts CommonEvent type 1 and closes the page. The event subscriber
 * also closes the page on type 1, and switches direction to 2 on a type 25 "invitationCode" event.
 */
package com.obvera.commonui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.activity_next_step.*
import org.greenrobot.eventbus.Subscribe

/**
 * 下一步选择科目页面
 */
class SubjectActivity : BaseActivity() {

    /**
     * Created on first access and shared by the request calls and the LiveData observers, so both
     * talk to the same instance.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }

    private var schoolId = ""
    private val list = arrayListOf<TestTypeBean>()
    /**
     * Index into list for the chosen subject; -1 means nothing chosen yet, which btn_next rejects.
     */
    private var selectIndex = -1
    /**
     * Directions 2 and 3 both take the bind path and differ only in the dialog button text; any
     * other value makes btn_next do nothing.
     */
    private var direction = 1 //1注册页进入 2加入班级进入 3修改班级老师科目

    override fun setLayoutViewId() = R.layout.activity_next_step

    override fun init() {
        // A missing extra gives null, which is stored as "".
        intent.getStringExtra("schoolId").let {
            schoolId = it ?: ""
        }
        direction = intent.getIntExtra("direction", 1)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, status_bar)
        title_name.text = getString(R.string.teaching_subjects)
        item_tv.text = "${getString(R.string.please)}${getString(R.string.select)}${getString(R.string.teaching_subjects)}"

    }

    override fun initData() {
        // The reply arrives through getTestTypeListResult, observed in initSubscribe.
        personalViewModel.getTestTypeList("subject")
    }

    override fun initListener() {
        back_layout.setOnClickListener {
            finish()
        }
        item_layout.setOnClickListener {
            // The dropdown stays closed until the subject list has loaded at least one item.
            if(list.isNotEmpty()){
                showDropDown()
            }
        }
        btn_next.setOnClickListener {
            // Both checks must pass: the shown text must not be blank, and a position must have
            // been picked.
            if (TextUtils.isEmpty(item_tv.text.toString().trim()) || selectIndex < 0) {
                Kit.showErrorToast("${getString(R.string.please)}${getString(R.string.select)}${getString(R.string.teaching_subjects)}")
            } else {
                when(direction){
                    1->{
                        // The subject's value, not its label, is saved before moving to
                        // GradeActivity; this page stays open.
                        SpUtils.putNotSp("sp_register_select_subject",list[selectIndex].value)
                        GradeActivity.start(this)
                    }
                    2,3->{
                        val schoolId = SpUtils.getStringNotSp("sp_register_select_school_id").toString()
                        val classId = SpUtils.getStringNotSp("sp_register_select_class_id").toString()
                        val userId = SpUtils.getStringNotSp("current_userId").toString()
                        // The outcome comes back through bindMyClassTeacherResult, which opens the
                        // success dialog.
                        personalViewModel.bindMyClassTeacher(classId,list[selectIndex].value,schoolId,"1",userId)
                    }
                    else->{}
                }
            }
        }
    }

    private fun showModifySuccessDialog() {
        val dialog = RegisterSuccessDialog(this)
        dialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                // Type 1 reaches this page's finish(event) subscriber and any other subscriber to
                // that type.
                BusUtils.post(CommonEvent(1, null))
                finish()
            }

            override fun onClose() {
            }
        })
        dialog.setContentTv(getString(R.string.add_successfully))
        // Direction 3 shows the plain confirm label; directions 1 and 2 show the log-in label.
        if(direction==3){
            dialog.setBtnTv(getString(R.string.confirm))
        }else{
            dialog.setBtnTv(getString(R.string.log_in_now))
        }

        dialog.show()
    }

    /**
     * 显示科目下拉
     */
    private fun showDropDown() {
        // Labels are added in list order, so a dropdown position is also a valid index into list.
        var dropDownList = arrayListOf<DropDownBean>()
        list.forEach {
            dropDownList.add(DropDownBean(it.label ?: ""))
        }
        // The current text is passed in with the options; the callback stores the picked position
        // and shows that subject's label.
        DropDownWindow(this, item_layout, dropDownList, item_tv.text.toString()) { position ->
            selectIndex = position
            item_tv.text = list[selectIndex].label
        }
    }

    override fun initSubscribe() {
        personalViewModel.getTestTypeListResult.observe(this) {
            // Null emissions are ignored.
            val result = it ?: return@observe
            val success = result.success
            if (success != null) {
                // A null or empty reply keeps the items already loaded instead of clearing them.
                if(success.isNotEmpty()){
                    list.clear()
                    list.addAll(success)
                }
            }
        }
        personalViewModel.bindMyClassTeacherResult.observe(this) {
            val result = it ?: return@observe
            val success = result.success
            // Only a non-null success opens the dialog; errors are not shown here.
            if (success != null) {
                showModifySuccessDialog()
            }
        }
    }

    /**
     * With sticky = true, EventBus also delivers the last sticky CommonEvent posted before this
     * subscriber registered. Because of this, a type 25 event can switch a page opened with
     * direction 1 over to the bind path.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when(event.type){
            1->{
                finish()
            }
            25->{
                if(event.`object` == "invitationCode"){
                    direction = 2
                }
            }
            else->{}
        }
    }

    companion object {
        private const val TAG = "SubjectActivity"
        fun start(context: Context, schoolId: String? = "",direction:Int? = 1) {
            val intent = Intent(context, SubjectActivity::class.java)
            intent.putExtra("schoolId", schoolId)
            intent.putExtra("direction", direction)
            context.startActivity(intent)
        }
    }


}
