/*
 * Lets the user edit a job's requirements text and returns it through a WORK_REQUIREMENTS
 * TeacherEvent. start passes any earlier text, init reads it, and initData prefills the field with
 * it. Confirming posts the trimmed text and closes the screen.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.event.TeacherEvent

class WorkRequirementsActivity : BaseActivity() {
    /**
     * Prefill text for the field; a null or missing extra turns into an empty string.
     */
    private var value = ""

    companion object {
        private const val TAG = "WorkRequirementsActivity"
        fun start(context: Context, value: String?) {
            val intent = Intent(context, WorkRequirementsActivity::class.java)
            intent.putExtra("value", value)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_work_requirements
    }

    override fun init() {
        value = intent.getStringExtra("value") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.common_bg
            )
        )
        titleTv.text = getString(R.string.work_requirements)
    }

    override fun initData() {
        findViewById<EditText>(R.id.work_requirements_et).setText(value)
    }

    override fun initListener() {
        findViewById<Button?>(R.id.btn_confirm).setOnClickListener {
            // The text is trimmed before the check. For example, "  " becomes empty and is
            // rejected with a toast, while " a " is posted as "a".
            val content = findViewById<EditText>(R.id.work_requirements_et).text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                Kit.showErrorToast(R.string.please_enter_the_job_requirements_manually)
            } else {
                // Only non-blank text reaches this line; the screen stays open until such text is
                // posted.
                BusUtils.post(TeacherEvent(TeacherEvent.WORK_REQUIREMENTS, content))
                finish()
            }
        }
    }

    override fun initSubscribe() {
    }
}
