/*
 * Collects a student's name and forwards it, with the school, grade and class ids it received as
 * extras, to RelationActivity. The ids are only read in init and passed on unchanged. Any missing
 * extra becomes an empty string. Another screen can close this one by posting a CommonEvent of
 * type FINISH_ACTIVITY.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import kotlinx.android.synthetic.main.activity_student_name.*
import org.greenrobot.eventbus.Subscribe

class StudentNameActivity : BaseActivity() {
    private var schoolId = ""
    private var gradeId = ""
    private var classId = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_student_name
    }

    override fun init() {
        // A missing extra becomes an empty string, so later steps never get null ids.
        schoolId = intent.getStringExtra("schoolId") ?: ""
        gradeId = intent.getStringExtra("gradeId") ?: ""
        classId = intent.getStringExtra("classId") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, student_name_status_bar)
    }

    override fun initListener() {
        back_layout.setOnClickListener {
            finish()
        }

        clear_btn.setOnClickListener {
            student_name_et.setText("")
        }

        btn_next.setOnClickListener {
            // Trimmed first, so a name of only spaces counts as empty and shows the error toast.
            val name = student_name_et.text.toString().trim()
            if (!TextUtils.isEmpty(name)) {
                RelationActivity.start(this, schoolId, gradeId, classId, name)
            } else {
                Kit.showErrorToast(R.string.please_input_student_name)
            }
        }
    }

    override fun initData() {
    }

    override fun initSubscribe() {
    }

    /**
     * Overloads Activity.finish with an event parameter, so it is called for CommonEvent posts and
     * finishes only for the FINISH_ACTIVITY type.
     */
    @Subscribe
    fun finish(commonEvent: CommonEvent) {
        if (commonEvent.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

    companion object {
        private const val TAG = "StudentNameActivity"

        /**
         * These extra keys must match the ones init reads, or the ids arrive empty.
         */
        fun start(context: Context, schoolId: String, gradeId: String, classId: String) {
            context.startActivity(Intent(context, StudentNameActivity::class.java).apply {
                putExtra("schoolId", schoolId)
                putExtra("gradeId", gradeId)
                putExtra("classId", classId)
            })
        }
    }
}
