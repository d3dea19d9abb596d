/*
 * Shows an expert's editable profile, loads it from the server and sends the edited profile back.
 * initData calls checkMyApply, and the checkMyApplyResult observer copies the returned
 * ExpertProfileBean into the activity's string fields, then calls refreshUI. Each row opens a
 * separate editor screen. The edited value comes back as a CommonEvent to refresh, which stores it
 * and redraws. The confirm button checks those same fields and calls applyExpert. On success, or
 * when the user leaves with back, the "sp_expert_file" value is cleared through SpUtils.
 */
package com.obvera.expert.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.activity.EditConfirmActivity
import com.obvera.commonui.activity.ExpertMaterialAddActivity
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.ExpertProfileBean
import com.obvera.commonui.personal.ModifyAvatarActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.expert.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.Subscribe

class ExpertEditActivity : BaseActivity() {

    var type = -1
    var motionName = ""
    var id = -1

    /**
     * These fields hold the current profile values. They are first filled from the checkMyApply
     * result, then overwritten by editor events, and the confirm button sends them as they are.
     */
    var job = ""
    var position = ""
    var profile = ""
    var money = ""
    var file = ""
    var name = ""
    /**
     * An empty headUrl makes refreshUI load the default_head drawable instead of a URL.
     */
    var headUrl = ""
    private lateinit var confirmBtn: Button

    /**
     * The ViewModel is created on first access and held by this activity's ViewModelProvider, so
     * the observers and the calls all use one instance.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }

    companion object {
        private const val TAG = "ExpertEditActivity"
        /**
         * initView sets this reference and onDestroy clears it.
         */
        var instance: ExpertEditActivity? = null
        fun start(context: Context) {
            val intent = Intent(context, ExpertEditActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_edit
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared only if it still points to this activity, so destroying an
        // older instance does not wipe a newer one that replaced it.
        if (instance === this) {
            instance = null
        }
    }

    override fun initView() {
        instance = this
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.edit_info)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        confirmBtn = findViewById(R.id.btn_confirm)
        confirmBtn.text = getString(R.string.modify)
    }

    override fun initData() {
        // The response is not returned here; it arrives through the checkMyApplyResult observer
        // registered in initSubscribe.
        personalViewModel.checkMyApply()
    }

    override fun initListener() {
        confirmBtn.setOnClickListener {
            // Six fields must be non-blank before submitting. headUrl is not checked, so an empty
            // avatar can be sent.
            if (job.isNotBlank() && position.isNotBlank() && profile.isNotBlank() && money.isNotBlank() && file.isNotBlank() && name.isNotBlank()) {
                // The arguments are positional and the empty strings fill slots this screen does
                // not edit. The outcome arrives through the applyExpertResult observer.
                personalViewModel.applyExpert(
                    file,
                    "",
                    "",
                    money,
                    position,
                    headUrl,
                    profile,
                    job,
                    name,
                     "",
                    "",
                )
            } else {
                Toast.makeText(this@ExpertEditActivity, getString(R.string.please_perfect_info), Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<LinearLayout>(R.id.avatar_layout).setOnClickListener {
            // The avatar screen gets the current headUrl. A new URL returns as an EXPERT_HEAD
            // event.
            ModifyAvatarActivity.start(this@ExpertEditActivity, headUrl, 3, "")
        }
        findViewById<LinearLayout>(R.id.name_layout).setOnClickListener {
            // Each editor is given the field's current value. The edited text comes back through
            // the matching CommonEvent type handled in refresh.
            EditConfirmActivity.start(
                this@ExpertEditActivity,
                getString(R.string.name),
                0,
                1,
                name
            )
        }
        findViewById<LinearLayout>(R.id.job_layout).setOnClickListener {
            EditConfirmActivity.start(
                this@ExpertEditActivity,
                getString(R.string.job),
                0,
                1,
                job
            )
        }
        findViewById<LinearLayout>(R.id.position_layout).setOnClickListener {
            EditConfirmActivity.start(
                this@ExpertEditActivity,
                getString(R.string.position),
                1,
                1,
                position
            )
        }
        findViewById<LinearLayout>(R.id.person_introduce_layout).setOnClickListener {
            EditConfirmActivity.start(
                this@ExpertEditActivity,
                getString(R.string.person_introduce),
                2,
                1,
                profile
            )
        }
        findViewById<LinearLayout>(R.id.see_doctor_money_layout).setOnClickListener {
            EditConfirmActivity.start(
                this@ExpertEditActivity,
                getString(R.string.ask_money),
                3,
                1,
                money
            )
        }
        // The material screen reports back through an EXPERT_FILE event, which updates file.
        findViewById<LinearLayout>(R.id.material_layout).setOnClickListener {
            ExpertMaterialAddActivity.start(this@ExpertEditActivity)
        }
        backView.setOnClickListener {
            finish()
            // Leaving by the title back button clears the stored "sp_expert_file" value, just as a
            // successful submit does.
            SpUtils.putNotSp("sp_expert_file", null)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key takes the same exit path as the title back button, including
        // clearing "sp_expert_file".
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            SpUtils.putNotSp("sp_expert_file", null)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SetTextI18n")
    override fun initSubscribe() {
        personalViewModel.applyExpertResult.observe(this@ExpertEditActivity, Observer {
            // Null emissions are skipped.
            val result = it ?: return@Observer

            if (result.error != null) {
                Kit.showErrorToast(result.error)
            }
            // A success clears the stored file value, shows a toast and closes the screen. Any
            // exception here is only printed.
            result.success?.let { data ->
                try {
                    SpUtils.putNotSp("sp_expert_file", null)
                    Kit.showSuccessToast(getString(R.string.apply_success))
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        personalViewModel.checkMyApplyResult.observe(this@ExpertEditActivity, Observer {
            val result = it ?: return@Observer

            if (result.error != null) {
            }
            result.success?.let { data ->
                try {
                    // If the payload is not an ExpertProfileBean, the cast throws before any field
                    // is assigned, so the catch below leaves every field unchanged.
                    data as ExpertProfileBean
                    name = data.name
                    job = data.job
                    position = data.department
                    profile = data.introduction
                    money = data.consultMoney
                    headUrl = data.headUrl
                    file = data.cert
                    refreshUI()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI() {
        try {
            findViewById<TextView>(R.id.name_tv).text = name
            findViewById<TextView>(R.id.job_tv).text = job
            findViewById<TextView>(R.id.position_tv).text = position
            // This removes the literal "<p>" and "</p>" tags and writes the result back into
            // profile, so the stripped text is what is submitted. For example, "<p>Hi</p>" becomes
            // "Hi"; other tags are left in place.
            profile = profile.replace("<p>", "").replace("</p>", "")
            findViewById<TextView>(R.id.person_introduce_tv).text = profile
            // The unit string is appended to the raw amount; for example "50" is shown as "50"
            // followed by money_unit.
            findViewById<TextView>(R.id.see_doctor_money_tv).text =
                money + getString(R.string.money_unit)
            // The avatar is circle-cropped, and default_head is shown while loading and on a load
            // failure.
            val options = RequestOptions().circleCrop().placeholder(R.drawable.default_head).error(R.drawable.default_head)
            Glide.with(this).load(
                headUrl.let { if (it.isEmpty()) R.drawable.default_head else it }
            ).apply(options).into(findViewById<ImageView>(R.id.avatar_img))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun refresh(event: CommonEvent) {
        when (event.type) {
            // No text view shows the file value, so it is only stored for the next submit and
            // refreshUI is not called.
            CommonEvent.EXPERT_FILE -> file = event.`object`.toString()
            CommonEvent.EXPERT_JOB -> {
                job = event.`object`.toString()
                refreshUI()
            }
            CommonEvent.EXPERT_POSITION -> {
                position = event.`object`.toString()
                refreshUI()
            }
            CommonEvent.EXPERT_PROFILE -> {
                profile = event.`object`.toString()
                refreshUI()
            }
            CommonEvent.EXPERT_MONEY -> {
                money = event.`object`.toString()
                refreshUI()
            }
            CommonEvent.EXPERT_NAME -> {
                name = event.`object`.toString()
                refreshUI()
            }
            CommonEvent.EXPERT_HEAD -> {
                headUrl = event.`object`.toString()
                refreshUI()
            }
        }
    }
}
