/*
 * Confirms the school, grade and class a user is joining, then moves on to the next registration
 * step. The three ids arrive as intent extras and go to the view model, which fetches the names
 * shown on screen. On submit the ids are saved to preferences, and the screen hands off to
 * SubjectActivity or StudentInfoActivity depending on the stored identity.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils

class AddClassActivity : BaseActivity() {
    private val advertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(AdvertiseViewModel::class.java)
    }

    private var classId = ""
    private var gradeId = ""
    private var schoolId = ""

    companion object {
        private const val TAG = "AddClassActivity"
        /**
         * Puts the three ids under the same keys that init reads back.
         */
        fun start(
            context: Context,
            classId : String,
            gradeId : String,
            schoolId : String
        ) {
            val intent = Intent(context, AddClassActivity::class.java)
            intent.putExtra("classId", classId)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("schoolId", schoolId)
            context.startActivity(intent)
        }
    }

    private var portSelected = ""
    override fun setLayoutViewId(): Int {
        return R.layout.activity_add_class
    }

    override fun init() {
        // The !! operators throw if any extra is missing, so this screen has to be opened through
        // start.
        classId = intent.getStringExtra("classId")!!
        gradeId = intent.getStringExtra("gradeId")!!
        schoolId = intent.getStringExtra("schoolId")!!
    }
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, dark = true)
        baseTitleView.visibility = View.VISIBLE
    }

    override fun initData() {
        advertiseViewModel.getQrcode(classId, gradeId, schoolId)
        // Read once here and compared against "1" and "2" when the user submits.
        portSelected = SpUtils.getStringNotSp("current_identity").toString()
    }

    override fun initListener() {
        // Saves the three ids before leaving so the later registration screens can read them.
        // Identity "1" posts a sticky event with code 25, so a subscriber that registers later
        // still receives it, and opens SubjectActivity. Identity "2" opens StudentInfoActivity.
        // Any other value keeps the user on this screen with the ids already saved.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            SpUtils.putNotSp("sp_register_select_school_id", schoolId)
            SpUtils.putNotSp("sp_register_select_class_id", classId)
            SpUtils.putNotSp("sp_register_select_grade_id", gradeId)
            if (portSelected == "1") {
                BusUtils.postSticky(CommonEvent(25,"invitationCode"))
                SubjectActivity.start(this)
                finish()
            } else if (portSelected == "2") {
                StudentInfoActivity.start(this)
                finish()
            }
        }
    }

    override fun initSubscribe() {
        // Only a non-null success fills the labels, and the grade and class names are joined with
        // no separator. An error result changes nothing on screen.
        advertiseViewModel.getQrcodeResult.observe(this, Observer { result ->
            result ?: return@Observer
            val error = result.error
            val success = result.success
            if (success != null) {
                findViewById<TextView>(R.id.tv_school).text = success.schoolName
                findViewById<TextView>(R.id.tv_class).text = success.gradeName + success.claaName
            }
        })
    }
}
