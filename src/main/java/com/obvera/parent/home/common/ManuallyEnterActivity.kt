/*
 * Shows one editable row per `MotionTarget` and returns the filled-in targets. `start` passes the
 * list only as a sticky event; the handler stores it and gives it to the adapter. On confirm,
 * `refreshData` copies typed text from the visible rows into the targets, then every target must
 * have non-blank data. If any target lacks data, a toast appears and the screen stays open;
 * otherwise the same list is posted again as a sticky `MOTION_TARGET_LIST` event and the screen
 * closes, so a later subscriber receives the updated targets.
 */
package com.obvera.parent.home.common

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.home.adapter.TaskTargetAdapter
import com.obvera.parent.network.bean.MotionTarget
import org.greenrobot.eventbus.Subscribe

/**
 * @desc:手动录入指标页面
 **/
class ManuallyEnterActivity : BaseActivity() {

    var targetAdapter: TaskTargetAdapter? = null

    /**
     * Shared by the sticky handler, `refreshData` and the confirm check; it is the same list
     * object that the event carried.
     */
    private var motionTargets = mutableListOf<MotionTarget>()

    companion object {
        private val TAG = ManuallyEnterActivity::class.java.simpleName
        fun start(context: Activity, motionTargets: MutableList<MotionTarget>?) {
            val intent = Intent(context, ManuallyEnterActivity::class.java)
            BusUtils.postSticky(CommonEvent(CommonEvent.MOTION_TARGET_LIST, motionTargets))
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_manually_enter
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.manually_enter_index)

        findViewById<RecyclerView>(R.id.rv_index).layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.rv_index).isNestedScrollingEnabled = false

        targetAdapter = TaskTargetAdapter()
        // The adapter starts empty and is filled only when the sticky handler supplies the list.
        findViewById<RecyclerView>(R.id.rv_index).adapter = targetAdapter
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            refreshData()
            // With no targets received, the click does nothing: no toast is shown and the screen
            // stays open.
            if (null == motionTargets || motionTargets.isNullOrEmpty()) {
                //未输入
            } else {
                // A null or blank `data` on any target sets the flag and stops the scan. For
                // example, with three targets whose second `data` is "  ", the toast shows and the
                // click returns.
                var isEmpty = false
                for (motionTarget in motionTargets) {
                    if (null != motionTarget.data) {
                        if (motionTarget.data!!.isBlank()){
                            //未输入内容
                            isEmpty = true
                            break
                        }
                    }else{
                        isEmpty = true
                        break
                    }
                }
                if (isEmpty){
                    Kit.showToast(getString(R.string.please_perfect_info))
                    return@setOnClickListener
                }
                //保存数据
                BusUtils.postSticky(CommonEvent(CommonEvent.MOTION_TARGET_LIST, motionTargets))
                // The posted list holds the same target objects that `refreshData` wrote into.
                finish()
            }
        }
    }

    fun refreshData() {
        try {
            // Row i is taken as child i of the `RecyclerView`, and its `et_target` text is written
            // into `motionTargets[i]`. Blank input leaves that target's earlier data unchanged.
            // Any exception while reading rows is printed, and the remaining rows are skipped.
            for (i in 0 until findViewById<RecyclerView>(R.id.rv_index).touchables.size) {
                val adapterHolder = findViewById<RecyclerView>(R.id.rv_index)
                val edit = adapterHolder[i].findViewById<EditText>(R.id.et_target)
                val input = edit.text
                if (input.isBlank()) {
                } else {
                    // Skips rows that have no matching target, for example when there are more
                    // children than targets.
                    if (null != motionTargets && i < motionTargets.size) {
                        motionTargets[i].data = edit.text.toString()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the list with the posted one and shows it through the adapter if the adapter
     * already exists.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.MOTION_TARGET_LIST -> {
                motionTargets = event.`object` as MutableList<MotionTarget>
                targetAdapter?.setList(motionTargets)
            }

        }
    }

}
