/*
 * Shows the outcome of a request as an icon, a title, a prompt and a confirm button, then sends
 * the user onward. Callers open it through start, which packs result, expertId, failReason and
 * type into the Intent. init reads them back into fields before initData fills the views, and
 * initListener uses the same type and result pair to decide what confirm and the title back button
 * do. Type 2 shows a waiting state; type 1 shows success for result 0 and failure for result 1.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import org.greenrobot.eventbus.Subscribe

class AddResultActivity : BaseActivity() {

    var expertId: String = ""
    private var type: Int = 1
    private var failReason: String = ""
    private var applyResult: Int = -1

    companion object {
        private const val TAG = "AddResultActivity"
        /**
         * Every extra is written here, so init's getStringExtra calls find non-null strings when
         * the screen is opened this way. type has no default and must be passed. result defaults
         * to -1, which matches neither branch in initData or the listeners.
         */
        fun start(context: Context, result: Int = -1, expertId: String = "", type: Int, failReason: String = "") {
            val intent = Intent(context, AddResultActivity::class.java)
            intent.putExtra("result", result)
            intent.putExtra("expertId", expertId)
            intent.putExtra("failReason", failReason)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }

    override fun init() {
        // The fallback of 0 applies only when the extra is absent. Because 0 is the success case,
        // such an Intent renders as success.
        applyResult = intent.getIntExtra("result", 0)
        expertId = intent.getStringExtra("expertId")!!
        failReason = intent.getStringExtra("failReason")!!
        type = intent.getIntExtra("type",1)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_add_result
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.apply_result)
    }

    override fun initSubscribe() {
    }


    override fun initData() {
        when(type){
            1->{
                // Any result other than 0 or 1 leaves the layout's own icon and texts as they are.
                when (applyResult) {
                    0 -> {
                        findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.yes_white)
                        findViewById<TextView>(R.id.tv_result).text = getString(R.string.apply_success)
                        findViewById<TextView>(R.id.tv_result_prompt).text = getString(R.string.expert_apply_success_prompt)
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.no_white)
                        findViewById<TextView>(R.id.tv_result).text = getString(R.string.apply_fail)
                        findViewById<TextView>(R.id.tv_result_prompt).text = getString(R.string.please_confirm_file)
                        // A non-blank reason replaces the generic prompt with the fail_reason
                        // string followed by the reason itself.
                        if (failReason.isNotBlank()) {
                            findViewById<TextView>(R.id.tv_result_prompt).text = getString(R.string.fail_reason) + failReason
                        }
                        findViewById<Button>(R.id.btn_confirm).text = getString(R.string.apply_again)
                    }
                }
            }
            2->{
                findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.clock_white_circle)
                findViewById<TextView>(R.id.tv_result).text = getString(R.string.waiting)
                findViewById<TextView>(R.id.tv_result_prompt).text = getString(R.string.expert_apply_success_prompt)
            }
        }
    }

    override fun initListener() {
        // After success or failure, confirm closes this screen and any ExpertAddActivity held in
        // its instance field. It then reopens ExpertAddActivity with 2 after success or 1 after
        // failure. With type 2, confirm only closes this screen.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            when(type){
                1->{
                    when (applyResult) {
                        0 -> {
                            finish()
                            ExpertAddActivity.instance?.finish()
                            ExpertAddActivity.start(this, 2)
                        }
                        1 -> {
                            finish()
                            ExpertAddActivity.instance?.finish()
                            ExpertAddActivity.start(this,1)
                        }
                    }
                }
                2->{
                    finish()
                }
            }

        }
        // The title back button closes the same screens as confirm but opens nothing, so for type
        // 1 both screens are left behind. For results other than 0 or 1 it does nothing.
        backView.setOnClickListener {
            when(type){
                1->{
                    when (applyResult) {
                        0 -> {
                            finish()
                            ExpertAddActivity.instance?.finish()
                        }
                        1 -> {
                            finish()
                            ExpertAddActivity.instance?.finish()
                        }
                    }
                }
                2->{
                    finish()
                }
            }
        }
    }

    // The hardware back key is ignored; leaving goes through the title back button or confirm
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) return false
        return super.onKeyDown(keyCode, event)
    }

    /**
     * This is an EventBus subscriber, so it runs only while this activity is registered with
     * EventBus. Other event types are ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent){
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }
}
