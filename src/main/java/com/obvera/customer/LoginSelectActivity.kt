/*
 * Entry screen that shows the user agreement first and then offers login or registration. Both
 * buttons open LoginActivity and close this screen. Registration also opens
 * IdentitySelectionActivity on top, in registration mode, with a locally built User that offers
 * the teacher and parent roles.
 */
package com.obvera.customer

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import com.obvera.commonui.dialog.AgreementDialog
import com.obvera.commonui.network.bean.RoleBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils

class LoginSelectActivity : BaseActivity() {
    override fun setLayoutViewId(): Int {
        return R.layout.activity_login_select
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        val statusBarView = findViewById<View>(R.id.login_select_status_bar)
        PublicUtils.setStatusBarView(this, statusBarView)
    }

    companion object {
        private const val TAG = "LoginSelectActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginSelectActivity::class.java))
        }
    }

    /**
     * The dialog appears every time initData runs; agreeing stores "is_first" as "1", and
     * declining closes this screen.
     */
    override fun initData() {
        // 用户协议
        AgreementDialog(this).apply {
            setOnAgreeListener(object : AgreementDialog.OnAgreeListener {
                override fun onAgree() {
                    SpUtils.putNotSp("is_first", "1")
                }

                override fun onDisagree() {
                    this@LoginSelectActivity.finish()
                }

            })
        }.show()
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            LoginActivity.start(this)
            finish()
        }
        findViewById<Button>(R.id.btn_register).setOnClickListener {
            // LoginActivity is started first, so it sits beneath the identity screen and is
            // reached on going back.
            LoginActivity.start(this)
            val user = User().apply {
                val list = ArrayList<RoleBean>()
                // Port codes 1 and 2 match TEACHER and PARENT in IdentitySelectionActivity, which
                // fills in their icons and titles.
                val teacherRole = RoleBean().apply { port = "1" }
                val parentRole = RoleBean().apply { port = "2" }
                list.add(teacherRole)
                list.add(parentRole)
                this.list = list
            }
            IdentitySelectionActivity.start(this, user, true)
            finish()
        }
    }
}
