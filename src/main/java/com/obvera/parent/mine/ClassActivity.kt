/*
 * Lets the user pick a class within a grade, then opens StudentNameActivity with the school, grade
 * and class ids. init reads the school and grade from the launch extras, and initData requests the
 * grade's classes, which the observer copies into list. Tapping the class row opens a drop-down
 * built from list, and a pick sets selectIndex and the shown name, both of which Next requires. An
 * EventBus FINISH_ACTIVITY event closes the screen.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.ClassBean
import org.greenrobot.eventbus.Subscribe

class ClassActivity : BaseActivity() {

    companion object {
        private const val TAG = "ClassActivity"
        /**
         * Both ids travel as extras that init reads back.
         */
        fun start(context: Context, schoolId: String, gradeId: String) {
            val intent = Intent(context, ClassActivity::class.java)
            intent.putExtra("schoolId", schoolId)
            intent.putExtra("gradeId", gradeId)
            context.startActivity(intent)
        }

    }

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this)).get(
            MineViewModel::class.java
        )
    }
    /**
     * An empty string if the extra is missing; it is passed on unchanged.
     */
    private var schoolId = ""
    private var gradeId = ""
    private val list = ArrayList<ClassBean>()
    /**
     * Stays -1 until a drop-down pick and is used as an index into list.
     */
    private var selectIndex = -1
    override fun setLayoutViewId(): Int {
        return R.layout.activity_class
    }

    override fun init() {
        schoolId = intent.getStringExtra("schoolId") ?: ""
        gradeId = intent.getStringExtra("gradeId") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        val mStatusBar = findViewById<View>(R.id.class_status_bar)
        PublicUtils.setStatusBarView(this, mStatusBar)
    }

    override fun initData() {
        mineViewModel.getClassList(gradeId)
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout)
            .setOnClickListener {
                finish()
            }
        findViewById<LinearLayout>(R.id.class_layout)
            .setOnClickListener {
                // With an empty list the tap does nothing, for example before the class request
                // returns.
                if (list.isNotEmpty()) {
                    showDropDown()
                }
            }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Needs both a non-blank label and a pick; the class id comes from list[selectIndex].
            if (!TextUtils.isEmpty(findViewById<TextView>(R.id.class_tv).text.toString().trim()) && selectIndex >= 0) {
                StudentNameActivity.start(this, schoolId, gradeId, list[selectIndex].id)
            } else {
                Kit.showErrorToast(getString(R.string.please_select_class))
            }
        }
    }

    /**
     * Names map one to one into beans, so a drop-down position indexes list directly; a null name
     * shows as empty.
     */
    private fun showDropDown() {
        val beans = java.util.ArrayList<DropDownBean>()
        for (classBean in list) {
            beans.add(DropDownBean(classBean.name ?: ""))
        }
        DropDownWindow(this,
            findViewById(R.id.class_layout),
            beans,
            findViewById<TextView>(R.id.class_tv).text.toString(),
            object : DropDownWindow.ItemClickListener {
                override fun onItemClick(position: Int) {
                    selectIndex = position
                    findViewById<TextView>(R.id.class_tv).text =
                        list[selectIndex].name
                }
            })
    }

    override fun initSubscribe() {
        mineViewModel.getClassListResult.observe(this,
            Observer {
                if (it == null) return@Observer
                val error = it.error
                if (error != null) Kit.showErrorToast(error)
                val response = it.success
                if (response != null) {
                    // An empty response keeps the previous list, and a non-empty one replaces it.
                    if (response.isNotEmpty()) {
                        list.clear()
                        list.addAll(response)
                    }
                }
            })
    }
    /**
     * An EventBus overload of finish that closes the screen only for FINISH_ACTIVITY events.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }
}
