/*
 * Shows the signed-in account's profile and lets some of its fields be edited. An integer skipType
 * from the start intent picks the title and which sections are visible, and the stored
 * "current_identity" value (port) picks what can be edited and where the avatar comes from.
 * initView must set port before initData and the observers read it: initData asks
 * PersonalViewModel for user info, and also for teacher info when port is "1", and the observers
 * in initSubscribe copy each result into the views. A successful name or gender edit posts
 * CommonEvent type 2, and refreshData answers that event by calling initData again, so the screen
 * reloads.
 */
package com.obvera.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.AccountManagement
import com.obvera.commonui.network.bean.TeacherBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.ModifyDialog
import com.obvera.commonutils.dialog.SelectTypeWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.Subscribe

class MyProfileActivity : BaseActivity() {
    /**
     * Created on first access, using a ViewModelFactory built from this activity.
     */
    private  val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        )[PersonalViewModel::class.java]
    }
    /**
     * Index of the preselected gender: 0 means male and 1 means female. It is set from the loaded
     * gender ("1" or "2" minus 1) or from the user's last pick.
     */
    private var sexSelectIndex = 0
    /**
     * Read from the intent in init and only compared against 1, 3, 4 and 5 in this class.
     */
    private var skipType = 0
    /**
     * Holds the last successful user-info result and is null until one arrives; it is handed to
     * ThirdAuthorizationActivity as it is at click time.
     */
    private var user: User? = null
    /**
     * Filled from user info when port is "2" and from teacher info otherwise, then passed to
     * ModifyAvatarActivity; it stays empty until a result arrives.
     */
    private  var headUrl = ""
    var port:String = ""//current port data

    override fun setLayoutViewId(): Int {
        return R.layout.activity_my_profile
    }

    /**
     * A missing extra gives 0, which takes the account-security branch in initView.
     */
    override fun init() {
        skipType = intent.getIntExtra(SKIP_TYPE, 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        //current port data
        port =  SpUtils.getStringNotSp("current_identity").toString()
        baseTitleView.visibility = View.VISIBLE
        // The branches are checked in order. For example, 0, 1, 2 or 6 get the account-security
        // title, 3 gets my profile, and 4 or 5 get home page. The teacher block is shown or hidden
        // only for 3 and 4; for any other value it keeps the visibility set by the layout.
        when (skipType) {
            !in 3..5 -> {
                titleTv.text = getString(R.string.account_security)
            }
            3, 4 -> {//currentId's personal data
                if (skipType==3){
                    titleTv.text = getString(R.string.my_profile)
                }else{
                    titleTv.text = getString(R.string.home_page)
                }
                if (port == "1"){//teacher
                    findViewById<LinearLayout>(R.id.ll_teacher_info).visibility = View.VISIBLE
                } else{
                    findViewById<LinearLayout>(R.id.ll_teacher_info).visibility = View.GONE
                }
            }
            5->{//user data
                titleTv.text = getString(R.string.home_page)
            }
        }
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        // The bind-default-student row appears only when skipType is 1.
        if (skipType == 1) {
            findViewById<LinearLayout>(R.id.bind_default_student_layout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bind_default_student_layout).visibility = View.GONE
        }
        // skipType 3 and 4 show the read-only profile section; every other value shows the edit
        // section.
        if (skipType != 3 && skipType != 4) {
            findViewById<LinearLayout>(R.id.ll_profile_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_edit_info).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ll_profile_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_edit_info).visibility = View.GONE
        }
    }

    override fun initData() {
        // Ports "1" and "3" lose the edit arrows, and the name and gender click handlers below do
        // nothing for those same ports.
        if (port == "1" || port == "3"){//teacher can,t edit
            findViewById<ImageView>(R.id.iv_name_arrow).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_sex_arrow).visibility = View.GONE
        }
        personalViewModel.getUserInfo(true)
        // Only port "1" loads teacher info, and only port "2" loads the avatar from user info, so
        // port "3" loads no avatar here.
        if (port == "1"){//teacher
            personalViewModel.getTeacherInfo()
        }

    }

    override fun initListener() {
        // modify head
        findViewById<LinearLayout>(R.id.avatar_layout).setOnClickListener {
            // Passes headUrl as it is now, which is empty if no result has arrived yet.
            ModifyAvatarActivity.start(this@MyProfileActivity, headUrl, 1,"")
        }
        //modify name
        findViewById<LinearLayout>(R.id.name_layout).setOnClickListener {
            if (port == "1" || port == "3"){//teacher can,t edit
            }else{
                val dialog = ModifyDialog(this)
                dialog.setOnConfirmListener(object : ModifyDialog.OnConfirmListener {
                    override fun onConfirm(content: String) {
                        // Only the first argument carries the new name; the other three are empty
                        // strings.
                        personalViewModel.modifyUserInfo(content, "", "", "")
                    }

                    override fun onClose() {}
                })
                // Prefills the dialog with the name currently shown, not with the user field.
                dialog.setContentTv(findViewById<TextView>(R.id.name_tv).text.toString())
                dialog.show()
            }
        }
        //modify sex
        findViewById<LinearLayout>(R.id.gender_layout).setOnClickListener {
            if (port == "1" || port == "3"){//teacher can,t edit
            }else{
                val genderList: MutableList<String> = ArrayList()
                genderList.add(getString(R.string.male))
                genderList.add(getString(R.string.female))
                // The callback maps position 0 to "1" and position 1 to "2". For example, picking
                // female stores index 1 and sends "2" as the third argument.
                SelectTypeWindow(
                    this,
                    findViewById<LinearLayout>(R.id.gender_layout),
                    genderList,
                    getString(R.string.please_select_gender),
                    { _, position ->
                        sexSelectIndex = position
                        personalViewModel.modifyUserInfo(
                            "", "", if (position == 0) "1" else "2", ""
                        )
                    },
                    true,
                    sexSelectIndex
                )
            }
        }
        //modify phone
        findViewById<LinearLayout>(R.id.modify_phone_layout).setOnClickListener {
            // Sends the trimmed phone text and the stored phone code, read fresh through the
            // getter below.
            ModifyAccountActivity.start(
                this, 1, findViewById<TextView>(R.id.phone_tv).text.toString().trim(),
                phoneCode
            )
        }
        //modify password
        findViewById<LinearLayout>(R.id.change_password_layout).setOnClickListener {
            ModifyPasswordActivity.start(this)
        }
        //third-party authorization
        findViewById<LinearLayout>(R.id.third_authorization_layout).setOnClickListener {
            ThirdAuthorizationActivity.start(this, user)
        }
        //binding student
        findViewById<LinearLayout>(R.id.bind_default_student_layout).setOnClickListener {
            // Type 9 is posted for other listeners; refreshData in this class ignores it.
            BusUtils.post(CommonEvent(9, null))
        }
        //address
        findViewById<LinearLayout>(R.id.address_layout).setOnClickListener {
            WebActivity.start(this@MyProfileActivity, null, null, 13)
        }
        //logout
        findViewById<TextView>(R.id.logout_tv).setOnClickListener {
            AccountManagement.logOutDialog(this)
        }
        findViewById<LinearLayout>(R.id.del_layout).setOnClickListener {
            startActivity(Intent(this,DelAccountActivity::class.java))
        }
    }

    override fun initSubscribe() {
        // A null result is ignored. An error and a success are handled independently, so a result
        // carrying both shows the toast and also fills the views.
        personalViewModel.getUserInfoResult.observe(this) { result ->
            if (result == null) return@observe
            result.error?.let { e -> Kit.showErrorToast(e) }
            if (result.success != null) {
                // The unchecked cast assumes getUserInfo always delivers a User.
                val userInfo = result.success as User
                user = userInfo
                if (port == "2"){//user
                    headUrl = userInfo.headUrl
                    var options = RequestOptions().circleCrop().placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                    Glide.with(this@MyProfileActivity)
                        .load(if (!TextUtils.isEmpty(userInfo.headUrl)) userInfo.headUrl else R.drawable.default_head)
                        .apply(options)
                        .into(findViewById(R.id.avatar_img))
                }
                // A null name shows as empty text. It may be replaced below by the teacher role's
                // name.
                findViewById<TextView>(R.id.name_tv).text = if (userInfo.name == null) "" else userInfo.name
                findViewById<TextView>(R.id.gender_tv).text = if (!TextUtils.isEmpty(userInfo.gender)) {
                    // Gender "2" gives index 1. Any value other than "1" is displayed as female.
                    sexSelectIndex = userInfo.gender.toInt() - 1
                    if (userInfo.gender == "1") getString(R.string.male) else getString(R.string.female)
                } else {
                    ""
                }
                findViewById<TextView>(R.id.phone_tv).text = if (userInfo.phone == null) "" else userInfo.phone
                // Each role entry is checked. If several entries have port "2", the last one
                // decides the student row.
                for (bean in userInfo.list){
                    if (bean.port == "2"){//binding student messge
                        if (TextUtils.isEmpty(bean.depName)){//not binding
                            // An empty department name marks the student as unbound and highlights
                            // the row in the main color.
                            findViewById<TextView>(R.id.student_tv).setTextColor(ContextCompat.getColor(this, R.color.main_color))
                            findViewById<TextView>(R.id.student_tv).text = getString(R.string.unbound)
                        }else{//binding
                            findViewById<TextView>(R.id.student_tv).setTextColor(ContextCompat.getColor(this, R.color.description_color))
                            findViewById<TextView>(R.id.student_tv).text = if (bean.depName == null) "" else bean.depName
                        }
                    }
                    // Runs after the name was set above, so a teacher role's name wins over the
                    // account name.
                    if (bean.port == "1" && port == "1"){//role and current port are both teacher: show the role's name
                        findViewById<TextView>(R.id.name_tv).text = bean.name
                    }
                }
            }
        }
        // On success, a toast is shown and CommonEvent type 2 is posted, which leads refreshData
        // to reload the data.
        personalViewModel.modifyUserInfoResult.observe(this) { result ->
            if (result == null) return@observe
            result.error?.let { e -> Kit.showErrorToast(e) }
            if (result.success != null) {
                Kit.showSuccessToast(R.string.successfully_modified)
                BusUtils.post(CommonEvent(2, null))
            }
        }
        personalViewModel.getTeacherInfoResult.observe(this) { result ->
            if (result == null) return@observe
            result.error?.let { e -> Kit.showErrorToast(e) }
            if (result.success != null) {
                val teacherBean = result.success as TeacherBean
                // For teachers, the avatar and headUrl come from this result rather than from user
                // info.
                headUrl = teacherBean.headUrl
                var options = RequestOptions().circleCrop().placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                Glide.with(this@MyProfileActivity)
                    .load(if (!TextUtils.isEmpty(teacherBean.headUrl)) teacherBean.headUrl else R.drawable.default_head)
                    .apply(options)
                    .into(findViewById(R.id.avatar_img))
                // Any exception while filling these fields is printed, and fields set before it
                // stay filled.
                try {
                    findViewById<TextView>(R.id.teacher_phone_tv).text = teacherBean.phone
                    findViewById<TextView>(R.id.person_tv).text = teacherBean.introduction
                    findViewById<TextView>(R.id.school_tv).text = teacherBean.graduationSchool
                    findViewById<TextView>(R.id.education_tv).text = teacherBean.education
                    findViewById<TextView>(R.id.major_tv).text = teacherBean.major

                    // The certificate image loads only for a non-blank cert; otherwise the
                    // ImageView keeps its previous content.
                    if (teacherBean.cert.isNotBlank()) {
                        Glide.with(this@MyProfileActivity)
                            .load(teacherBean.cert)
                            .into(findViewById<ImageView>(R.id.certificate_iv))
                    }
                    findViewById<TextView>(R.id.job_tv).text = teacherBean.job
                    findViewById<TextView>(R.id.positional_title_tv).text =teacherBean.jobRank
                    findViewById<TextView>(R.id.period_tv).text = teacherBean.period
                    findViewById<TextView>(R.id.teaching_subjects_tv).text = teacherBean.subject
                    findViewById<TextView>(R.id.level_tv).text = teacherBean.rank
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Read from storage on each access; a null stored value becomes "".
     */
    private val phoneCode:String
        get() {
            return SpUtils.getStringNotSp("sp_phone_code") ?: ""
        }

    /**
     * Only type 2 triggers a reload; every other event type is ignored.
     */
    @Subscribe
    fun refreshData(event: CommonEvent) {
        when (event.type) {
            2 -> {
                initData()
            }
        }
    }

    companion object {
        private const val SKIP_TYPE = "skipType"
        /**
         * The only way shown here to pass skipType; the activity starts from the caller's context.
         */
        fun start(context: Context, skipType: Int) {
            val intent = Intent(context, MyProfileActivity::class.java)
            intent.putExtra(SKIP_TYPE, skipType)
            context.startActivity(intent)
        }

        private const val TAG = "MyProfileActivity"
    }
}
