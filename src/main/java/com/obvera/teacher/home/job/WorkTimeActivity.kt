/*
 * Picks a start or end date for a job or task and returns it through a TeacherEvent. start passes
 * a prior value plus type and skipType, and initView uses those two numbers to choose the title,
 * hint and description. Both the calendar button and the field itself open CalendarSelectActivity,
 * and onActivityResult writes the chosen date into the field. Confirm posts the date as
 * JOB_START_TIME or JOB_END_TIME and closes the screen.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.event.TeacherEvent

class WorkTimeActivity : BaseActivity() {
    private var value = ""
    /**
     * Any value other than 1 is treated as the end-time case, including the default 0.
     */
    private var type = 0
    /**
     * Only changes the wording in initView; it has no effect on which event is posted.
     */
    private var skipType = 0

    companion object {
        private const val TAG = "WorkTimeActivity"

        //type 0  结束时间 1 开始时间
        fun start(context: Context, value: String?, type: Int, skipType: Int) {
            val intent = Intent(context, WorkTimeActivity::class.java)
            intent.putExtra("value", value)
            intent.putExtra("type", type)
            intent.putExtra("skipType", skipType)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_work_time
    }

    override fun init() {
        value = intent.getStringExtra("value") ?: ""
        type = intent.getIntExtra("type", 0)
        skipType = intent.getIntExtra("skipType", 0)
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
        // Worked cases: type 1 with skipType 1 shows the job start description, and with any other
        // skipType the task one. type 0 with skipType 2 shows task end wording, with 3 the
        // continue-task wording, and with 0 or 4 the deadline wording.
        if (type == 1) {
            titleTv.text = getString(R.string.starting_time)
            findViewById<EditText>(R.id.job_start_time_et).hint = getString(R.string.starting_time)
            if (skipType == 1) {
                findViewById<TextView>(R.id.job_des_tv).text = getString(R.string.job_start_time)
            } else {
                findViewById<TextView>(R.id.job_des_tv).text = getString(R.string.task_start_time)
            }
        } else {
            titleTv.text = getString(R.string.end_time)
            findViewById<EditText>(R.id.job_start_time_et).hint = getString(R.string.end_time)
            if (skipType == 1) {
                findViewById<TextView>(R.id.job_des_tv).text = getString(R.string.job_end_time)
            } else if (skipType == 2) {
                findViewById<TextView>(R.id.job_des_tv).text = getString(R.string.task_end_time)
            } else if (skipType == 3) {
                // This branch and the next overwrite the end-time title and hint set just above.
                titleTv.text = getString(R.string.continue_task)
                findViewById<EditText>(R.id.job_start_time_et).hint =
                    getString(R.string.please_select_the_end_time_of_the_task)
                findViewById<TextView>(R.id.job_des_tv).text =
                    getString(R.string.continue_to_complete_the_task)
            } else {
                titleTv.text = getString(R.string.deadline)
                findViewById<EditText>(R.id.job_start_time_et).hint =
                    getString(R.string.please_select_a_deadline_for_completion)
                findViewById<TextView>(R.id.job_des_tv).text = getString(R.string.deadline)
            }
        }
    }

    override fun initData() {
        findViewById<EditText>(R.id.job_start_time_et).setText(value)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.calendar_btn).setOnClickListener {
            // 100 is the number that onActivityResult matches as requestCode to accept the picked
            // date.
            CalendarSelectActivity.start(this, 100)
        }
        // Tapping the field opens the calendar as well, so the date is normally chosen there
        // rather than typed.
        findViewById<EditText>(R.id.job_start_time_et).setOnClickListener {
            CalendarSelectActivity.start(this, 100)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val time = findViewById<EditText>(R.id.job_start_time_et).text.toString()
            if (TextUtils.isEmpty(time)) {
                Kit.showErrorToast(R.string.please_select_a_date)
            } else {
                // Only type 1 posts a start time; every other type, including the deadline and
                // continue-task screens, posts JOB_END_TIME.
                if (type == 1) {
                    BusUtils.post(TeacherEvent(TeacherEvent.JOB_START_TIME, time))
                } else {
                    BusUtils.post(TeacherEvent(TeacherEvent.JOB_END_TIME, time))
                }
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the superclass call, results with any other request code are ignored here.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing "date" extra clears the field, and confirm then refuses the empty text
                // with a toast.
                val date = data.getStringExtra("date") ?: ""
                findViewById<EditText>(R.id.job_start_time_et).setText(date)
            }
        }
    }

    override fun initSubscribe() {
    }
}
