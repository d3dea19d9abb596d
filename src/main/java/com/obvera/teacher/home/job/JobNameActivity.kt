/*
 * Edits a single name and posts it on the event bus as a JOB_NAME event, then closes. The type
 * extra picks which title, hint and empty-input error the screen shows. Types 1, 2 and 3 have
 * their own strings, and any other value, including the default 0 when the extra is missing, uses
 * the test-name strings. The value extra fills the text field as the starting text.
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

/**
 * 作业名称
 */
class JobNameActivity : BaseActivity() {

    private var value: String = ""
    /**
     * Selects the wording only; the posted event is the same for every type.
     */
    private var type = 0

    companion object {
        private val TAG = JobNameActivity::class.java.simpleName

        /**
         * 跳转到 JobNameActivity
         */
        fun start(context: Context, value: String, type: Int) {
            val intent = Intent(context, JobNameActivity::class.java)
            intent.putExtra("value", value)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_job_name
    }

    override fun init() {
        value = intent.getStringExtra("value").orEmpty()
        type = intent.getIntExtra("type", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        // Keep these branches in step with the error toasts in initListener, which use the same
        // type-to-string mapping.
        when (type) {
            1 -> {
                titleTv.text = getString(R.string.job_name)
                findViewById<EditText>(R.id.job_name_et).hint = getString(R.string.please_enter_the_job_name)
            }

            2 -> {
                titleTv.text = getString(R.string.e_name)
                findViewById<EditText>(R.id.job_name_et).hint = getString(R.string.please_enter_the_name)
            }

            3 -> {
                titleTv.text = getString(R.string.task_name)
                findViewById<EditText>(R.id.job_name_et).hint = getString(R.string.please_enter_the_task_name)
            }

            else -> {
                titleTv.text = getString(R.string.test_name)
                findViewById<EditText>(R.id.job_name_et).hint = getString(R.string.please_enter_a_test_name)
            }
        }
    }

    override fun initData() {
        // Prefills the field with the caller's current name; an absent extra leaves it empty.
        findViewById<EditText>(R.id.job_name_et).setText(value)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Trimmed before the check, so input of only spaces counts as empty and shows the
            // type's error, while text such as " Maths " is sent as "Maths".
            val jobName = findViewById<EditText>(R.id.job_name_et).text.toString().trim()
            if (TextUtils.isEmpty(jobName)) {
                when (type) {
                    1 -> {
                        Kit.showErrorToast(R.string.please_enter_the_job_name)
                    }

                    2 -> {
                        Kit.showErrorToast(R.string.please_enter_the_name)
                    }

                    3 -> {
                        Kit.showErrorToast(R.string.please_enter_the_task_name)
                    }

                    else -> {
                        Kit.showErrorToast(R.string.please_enter_a_test_name)
                    }
                }
            } else {
                // Listeners on the bus receive the name; nothing is returned through setResult,
                // and start opens this screen with startActivity rather than for a result.
                BusUtils.post(
                    TeacherEvent(
                        TeacherEvent.JOB_NAME,
                        jobName
                    )
                )
                finish()
            }
        }
    }

    override fun initSubscribe() {

    }
}
