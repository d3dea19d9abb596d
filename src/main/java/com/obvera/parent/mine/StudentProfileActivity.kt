/*
 * Shows one student's profile, taken from the StudentBean that start() puts into the Intent, and
 * links to the class, avatar, device and family-number screens. init reads the bean from the
 * Intent, and initData and the click handlers then read it. So init has to run before them.
 * Unbinding and setting the default student go through MineViewModel. initSubscribe observes each
 * result: on success it clears or writes the default-student shared-preference keys and posts
 * refresh events on the bus. The refresh subscriber redraws the avatar when a MODIFY_PERSONAL_INFO
 * event carries a new URL.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.personal.ModifyAvatarActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.device.DeviceActivity
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.StudentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.Subscribe

/**
 * 学生信息页面
 */
class StudentProfileActivity : BaseActivity() {
    /**
     * Created on first access through ParentViewModelFactory, so the click handlers and the
     * observers in initSubscribe work on the same MineViewModel.
     */
    val mineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(MineViewModel::class.java)
    }

    /**
     * Null when the activity is started with a null bean or without the extra. The safe calls then
     * leave the text views empty and make the unbind and set-default calls send an empty id.
     */
    @JvmField
    var studentBean: StudentBean? = null

    companion object {
        private const val TAG = "StudentProfile"

        /**
         * init reads this extra back with getSerializableExtra under the same "studentBean" key,
         * so the two key strings must stay identical.
         */
        fun start(context: Context, studentBean: StudentBean?) {
            val starter = Intent(context, StudentProfileActivity::class.java)
            starter.putExtra("studentBean", studentBean)
            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_student_profile_parent
    }

    override fun init() {
        // The cast is to a nullable type, so a missing extra gives null instead of throwing.
        studentBean = intent.getSerializableExtra("studentBean") as StudentBean?
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.student_information)
        baseTitleView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.common_bg
            )
        )
    }

    override fun initData() {
        studentBean?.apply {
            // Copies the bean's avatar URL into the headUrl field, because the avatar click
            // handler passes that field to ModifyAvatarActivity.
            this@StudentProfileActivity.headUrl = headUrl
            showImg(headUrl)
            findViewById<TextView>(R.id.name_tv).text = this.name ?: ""
            findViewById<TextView>(R.id.school_tv).text = schoolName ?: ""
            findViewById<TextView>(R.id.class_tv).text = className ?: ""
            findViewById<TextView>(R.id.device_tv).text = cardId ?: ""
            findViewById<TextView>(R.id.birth_tv).text = birthday ?: ""
            // Only the exact string "1" shows male; any other value, null included, shows female.
            findViewById<TextView>(R.id.gender_tv).text = if (gender == "1") getString(com.obvera.commonui.R.string.male)
            else getString(com.obvera.commonui.R.string.female)
        }
    }

    /**
     * Avatar URL handed to ModifyAvatarActivity; it stays empty when there is no bean.
     */
    private var headUrl = ""

    /**
     * A null or empty avatar loads the default_head drawable directly. Otherwise Glide loads the
     * URL with a circle crop and shows default_head while loading and on error.
     */
    private fun showImg(avatar: String?) {
        val options: RequestOptions = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)

        Glide.with(this)
            .load(if (TextUtils.isEmpty(avatar)) R.drawable.default_head else avatar)
            .apply(options)
            .into(findViewById<ImageView>(R.id.avatar_img))
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.class_layout).setOnClickListener {
            MyClassActivity.start(this, studentBean)
        }
        findViewById<LinearLayout>(R.id.avatar_layout).setOnClickListener {
            // A missing student id is sent as an empty string.
            ModifyAvatarActivity.start(this, headUrl, 2, studentBean?.id ?: "")
        }
        findViewById<LinearLayout>(R.id.device_layout).setOnClickListener {
            // Opens only when the bean has an id; the String id is parsed to the Int that
            // DeviceActivity.start takes.
            studentBean?.id?.let {
                DeviceActivity.start(this, 0, it.toInt(), "", -1)
            }
        }
        findViewById<LinearLayout>(R.id.family_number_layout).setOnClickListener {
            studentBean?.id?.let {
                FamilyNumberActivity.start(this, it)
            }
        }
        // Unbinding asks for confirmation first; only onConfirm calls the view model, and onCancel
        // does nothing.
        findViewById<TextView>(R.id.untie_tv).setOnClickListener {//解绑学生
            val dialog = PromptDialog(this)
            dialog.isShowCancel(true)
            dialog.setContent(getString(R.string.unbind_description))
            dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    mineViewModel.unbindStudent(studentBean?.id ?: "")
                }

                override fun onCancel() {}
            })
            dialog.show()
        }
        findViewById<TextView>(R.id.set_as_default_tv).setOnClickListener {//将该学生设为默认学生
            // No confirmation here; the outcome comes back through setDefaultStudentResult.
            mineViewModel.setDefaultStudent(studentBean?.id ?: "")
        }
    }

    override fun initSubscribe() {
        // Null results are skipped, and only a result with a non-null success message acts. Any
        // other result shows nothing and leaves the page open.
        mineViewModel.unbindStudentResult.observe(this, { ret ->
            ret ?: return@observe
            ret.success?.let {
                Kit.showSuccessToast(it)
                // On a successful unbind, all five default-student keys are written as null. Both
                // refresh events are then posted before the activity finishes.
                SpUtils.putSp(
                    "sp_default_student_id",
                    null
                )
                SpUtils.putSp(
                    "sp_default_student_name",
                    null
                )
                SpUtils.putSp(
                    "sp_default_student_grade_and_class",
                    null
                )
                SpUtils.putSp(
                    "sp_default_student_class",
                    null
                )
                SpUtils.putSp("sp_default_student_school_id", null)
                BusUtils.post(CommonEvent(CommonEvent.REFRESH_STUDENT_LIST, null))
                BusUtils.post(
                    CommonEvent(
                        CommonEvent.MODIFY_PERSONAL_INFO,
                        null
                    )
                )
                finish()
            }
        })
        mineViewModel.setDefaultStudentResult.observe(this, { ret ->
            ret ?: return@observe
            ret.success?.let {
                Kit.showSuccessToast(it)
                // Each key is written only when its field is non-null, so a missing field leaves
                // the earlier stored value in place. The id is stored as an Int.
                studentBean?.apply {
                    id?.let {
                        SpUtils.putSp(
                            "sp_default_student_id",
                            it.toInt()
                        )
                    }
                    name?.let {
                        SpUtils.putSp(
                            "sp_default_student_name",
                            it
                        )
                    }
                    className?.let {
                        SpUtils.putSp(
                            "sp_default_student_class",
                            it
                        )
                        // Nested inside className, so this key is written only when both names
                        // exist. For example, gradeName "G3" and className "C2" store "G3C2", with
                        // no separator.
                        gradeName?.let {
                            SpUtils.putSp(
                                "sp_default_student_grade_and_class",
                                it + className
                            )
                        }
                    }
                    schoolId?.let {
                        SpUtils.putSp(
                            "sp_default_student_school_id", it
                        )
                    }
                }
                // Unlike the unbind path, the activity stays open after setting the default.
                BusUtils.post(
                    CommonEvent(
                        CommonEvent.REFRESH_STUDENT_LIST,
                        null
                    )
                )
                BusUtils.post(
                    CommonEvent(
                        CommonEvent.MODIFY_PERSONAL_INFO,
                        null
                    )
                )
            }
        })
    }

    /**
     * Acts only on MODIFY_PERSONAL_INFO and ignores other event types. The event's object is cast
     * to String and shown as the new avatar.
     */
    @Subscribe
    fun refresh(busEvent: CommonEvent) {
        when (busEvent.type) {
            CommonEvent.MODIFY_PERSONAL_INFO -> {//修改头像
                val headUrl = busEvent.`object` as String
                showImg(headUrl)
            }
        }
    }
}
