/*
 * Shows the newly registered user's avatar and nickname, then invites them to bind a class or a
 * student, with the wording chosen by a stored port selection. The companion start method packs
 * the name and avatar that init reads back. The skip link opens a success dialog; closing or
 * confirming it posts a CommonEvent of type 1, and the subscribed finish method ends this screen
 * when that event arrives. The submit button moves on to SelectSchoolActivity.
 */
package com.obvera.commonui.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvera.commonui.R
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.greenrobot.eventbus.Subscribe

class BindStudentActivity : BaseActivity() {
    private var name: String = ""
    private var avatar: String = ""
    private var portSelected: String = ""

    companion object {
        private const val TAG = "BindStudentActivity"

        /**
         * Stores name and avatar under the keys "name" and "avatar", which init reads back with
         * the same keys.
         */
        fun start(context: Context, name: String, avatar: String) {
            val intent = Intent(context, BindStudentActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("avatar", avatar)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId() = R.layout.activity_bind_student

    override fun init() {
        // The !! throws NullPointerException when an extra is missing, so the screen must be
        // opened through start.
        name = intent.getStringExtra("name")!!
        avatar = intent.getStringExtra("avatar")!!
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
    }

    override fun initData() {
        // 设置用户头像
        val options = RequestOptions().circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        // A blank avatar skips Glide, so the image view keeps whatever the layout gives it.
        if (avatar.isNotBlank()) {
            Glide.with(this)
                .load(avatar ?: SpUtils.getStringSp("account"))
                .apply(options)
                .into(findViewById<ImageView>(R.id.avatar_img))
        }
        findViewById<TextView>(R.id.tv_nick_name).text = name

        // 老师绑定班级，家长绑定学生，文字描述不一样
        portSelected = SpUtils.getStringNotSp("sp_register_select_port").toString()
        // "1" selects the teacher wording and hides the skip link; "2" selects the parent wording
        // and shows it.
        if (portSelected == "1") {
            titleTv.text = getString(R.string.bind_class)
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.bind_class)
            findViewById<TextView>(R.id.tv_prompt).text =
                getString(R.string.register_teacher_success_prompt)
            findViewById<TextView>(R.id.not_set_temporarily_tv).visibility = View.GONE
        } else if (portSelected == "2") {
            titleTv.text = getString(R.string.bind_student)
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.bind_student)
            findViewById<TextView>(R.id.tv_prompt).text =
                getString(R.string.register_parent_success_prompt)
            findViewById<TextView>(R.id.not_set_temporarily_tv).visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        // 暂时不设置
        findViewById<TextView>(R.id.not_set_temporarily_tv).setOnClickListener {
            showRegisterSuccessDialog()
        }
        // 选择学校
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            SelectSchoolActivity.start(this)
        }
    }

    /**
     * 注册成功弹窗，确认或关闭后结束注册流程
     */
    private fun showRegisterSuccessDialog() {
        val dialog = RegisterSuccessDialog(this)
        // Both callbacks post the same event, so closing the dialog and confirming it end the
        // screen in the same way.
        dialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onClose() {
                BusUtils.post(CommonEvent(1, null))
            }

            override fun onConfirm() {
                BusUtils.post(CommonEvent(1, null))
            }
        })
        dialog.show()
    }

    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        if (event.type == 1) {
            this.finish()
        }
    }

    override fun initSubscribe() {

    }
}
