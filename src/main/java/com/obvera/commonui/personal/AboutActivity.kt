/*
 * Shows the About screen: a version label, a company notice with the current year, and a
 * description whose tagged agreement and privacy phrases open WebActivity pages. The menu icon
 * opens the guide pages. The update button asks PersonalViewModel for a version check, and the
 * observer set up in initSubscribe turns a successful result into a VersionUpgradeDialog that can
 * start DownloadService.
 */
package com.obvera.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.GuidePagesActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.VersionUpgradeDialog
import com.obvera.commonutils.utils.DownloadService
import com.obvera.commonutils.utils.MyTagHandler
import com.obvera.commonutils.utils.PublicUtils
import java.util.Calendar

class AboutActivity : BaseActivity() {
    companion object {
        private const val TAG = "AboutActivity"

        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Built on first access with a factory bound to this activity; ViewModelProvider keeps one
     * instance per owner, so the observer and the update button share one checkVersionResult.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        )[PersonalViewModel::class.java]
    }

    override fun setLayoutViewId() = R.layout.activity_about
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.about)
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.guide_page)
    }

    override fun initData() {
        // The version text gets a leading V, so a value of 1.2.3 displays as V1.2.3.
        findViewById<TextView>(R.id.version_tv).text =
            "V${PublicUtils.getVersionInfo(this, 2)}"

        // 获取当前年份
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // 设置关于公司信息
        findViewById<TextView>(R.id.tv_about_company).apply {
            // The year comes from the device calendar when the data loads and fills the
            // placeholder in about_company_info.
            text = String.format(
                getString(R.string.about_company_info),
                currentYear.toString()
            )
        }
        val userAgreement = "<tag1>${getString(R.string.user_agreement)}</tag1>"
        val privacyPolicy = "<tag2>${getString(R.string.privacy_policy)}</tag2>"
        // The description takes three format arguments: an empty tag0 element, then the two link
        // texts wrapped in tag1 and tag2, which MyTagHandler receives when Html.fromHtml parses
        // the result.
        val descriptionStr = String.format(
            getString(R.string.register_agreement_description),
            "<tag0></tag0>",
            userAgreement,
            privacyPolicy
        )
        findViewById<TextView>(R.id.user_agreement_tv).text = Html.fromHtml(
            descriptionStr,
            null,
            MyTagHandler(this, { id, name, index ->
                when (index) {
                    // Index 1 opens the User_Agreement page and index 2 opens the Privacy_Policy
                    // page, each titled with the same string shown in the text; any other index
                    // does nothing.
                    1 -> {
                        val title = getString(R.string.user_agreement)
                        WebActivity.start(this, "User_Agreement", title)
                    }

                    2 -> {
                        val title = getString(R.string.privacy_policy)
                        WebActivity.start(this, "Privacy_Policy", title)
                    }

                    else -> {}
                }
            }, 3, R.color.blue_2)
        )
        // LinkMovementMethod passes touches on to any clickable spans the tag handler put into the
        // text.
        findViewById<TextView>(R.id.user_agreement_tv).isClickable = true
        findViewById<TextView>(R.id.user_agreement_tv).movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        baseMenuView.setOnClickListener {
            GuidePagesActivity.start(this, 2)
        }
        findViewById<Button>(R.id.check_for_updates_btn).setOnClickListener {
            // A missing version name is sent as an empty string instead of null.
            val versionName = PublicUtils.getVersionInfo(this, 1) ?: ""
            personalViewModel.checkVersion(versionName, packageName, true)
        }
    }

    override fun initSubscribe() {
        // Null emissions are ignored, and only a non-null success opens the dialog; when required
        // is 1 the dialog's cancel option is hidden.
        personalViewModel.checkVersionResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            val success = it.success
            if (success != null) {
                val dialog = VersionUpgradeDialog(this)
                dialog.setContent(success.content ?: "")
                if (success.required == 1) {
                    dialog.isHideCancel(true)
                }
                dialog.setOnConfirmListener(object : VersionUpgradeDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Confirming passes the download URL to DownloadService as apkUrl, or an
                        // empty string when the result has none, together with the about_icon
                        // drawable id.
                        val intent = Intent(this@AboutActivity, DownloadService::class.java)
                        intent.putExtra("apkUrl", success.url ?: "")
                        intent.putExtra("appIcon", R.drawable.about_icon)
                        startService(intent)
                    }

                    override fun onClose() {
                    }
                })
                dialog.show()
            }
        }
    }


}
