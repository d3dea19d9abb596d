/*
 * Collects a duration as free text on its own screen and hands it back through an event, not an
 * activity result. A caller opens it with start, passing any earlier value and a type. init reads
 * both extras, initView sets the title and hint, and initData prefills the field. The confirm
 * listener posts any non-empty text as a TRAINING_TIME TeacherEvent and then closes the screen.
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

class TrainingTimeActivity : BaseActivity() {
    /**
     * Prefill text for the field; a null or missing extra becomes an empty string, so the field
     * starts blank.
     */
    private var value = ""
    /**
     * Read from the "type" extra and 0 when absent; it is only ever compared against 1.
     */
    private var type = 0

    companion object {
        private const val TAG = "TrainingTimeActivity"

        /**
         * value may be null; it is still put as an extra and init reads it back as an empty
         * string.
         */
        fun start(context: Context, value: String?, type: Int) {
            val intent = Intent(context, TrainingTimeActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("value", value)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_training_time
    }

    override fun init() {
        value = intent.getStringExtra("value") ?: ""
        type = intent.getIntExtra("type", 0)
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
        if (type == 1) {
            titleTv.text = getString(R.string.duration)
            findViewById<EditText>(R.id.duration_et).hint =
                getString(R.string.please_enter_duration)
        } else {
            titleTv.text = getString(R.string.duration)
            findViewById<EditText>(R.id.duration_et).hint =
                getString(R.string.please_enter_duration)
        }
    }

    override fun initData() {
        // Relies on init having already read value from the intent.
        findViewById<EditText>(R.id.duration_et).setText(value)
    }

    override fun initListener() {
        findViewById<Button?>(R.id.btn_confirm).setOnClickListener {
            // The text is not trimmed, so input of only spaces passes the empty check and is
            // posted as it is.
            val content = findViewById<EditText>(R.id.duration_et).text.toString()
            if (TextUtils.isEmpty(content)) {
                if (type == 1) {
                    Kit.showErrorToast(R.string.please_enter_duration)
                } else {
                    Kit.showErrorToast(R.string.please_enter_duration)
                }
            } else {
                // finish runs only after posting, so an empty entry keeps the screen open behind
                // the error toast.
                BusUtils.post(TeacherEvent(TeacherEvent.TRAINING_TIME, content))
                finish()
            }
        }
    }

    override fun initSubscribe() {
    }
}
