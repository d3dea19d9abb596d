/*
 * Handles the last step of binding a student. School, grade, class and name arrive as extras, and
 * the user picks a relationship from a drop-down. Confirm sends all five values through the view
 * model. The screen observes bindStudentResult: an error shows a toast, and a success shows a
 * dialog whose button posts bus events to refresh the student list and close this screen.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.dialog.SuccessDialog
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import org.greenrobot.eventbus.Subscribe

class RelationActivity : BaseActivity() {
    /**
     * Created on first use, which here is either initSubscribe or the confirm click.
     */
    private val mineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        )[MineViewModel::class.java]
    }

    private var schoolId = ""
    private var gradeId = ""
    private var classId = ""
    /**
     * All four fields stay empty strings when their extra is missing, and they are passed to
     * bindStudent without further checks.
     */
    private var name = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_relation
    }

    override fun init() {
        schoolId = intent.getStringExtra("schoolId")?: ""
        gradeId = intent.getStringExtra("gradeId")?: ""
        classId = intent.getStringExtra("classId")?: ""
        name = intent.getStringExtra("name")?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.relation_status_bar))
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.relation_layout).setOnClickListener {
            showDropDown()
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The chosen relation is read back from the label that the drop-down fills. That label
            // text is the only place the selection is kept.
            val relation = findViewById<TextView>(R.id.relation_tv).text.toString().trim()
            if (!TextUtils.isEmpty(relation)) {
                mineViewModel.bindStudent(schoolId, gradeId, classId, name, relation)
            }else {
                Kit.showErrorToast(R.string.please_select_relation)
            }
        }
    }

    /**
     * Builds a new list of the same six titles each time the drop-down opens. The current label
     * text goes to the window along with the options. The callback then copies the tapped title
     * into the label.
     */
    private fun showDropDown() {
        val list = ArrayList<DropDownBean>()
        list.add(DropDownBean(getString(R.string.father)))
        list.add(DropDownBean(getString(R.string.mother)))
        list.add(DropDownBean(getString(R.string.grandfather)))
        list.add(DropDownBean(getString(R.string.grandmother)))
        list.add(DropDownBean(getString(R.string.grandpa)))
        list.add(DropDownBean(getString(R.string.maternal)))
        DropDownWindow(this, findViewById(R.id.relation_layout), list, findViewById<TextView>(R.id.relation_tv).text.toString(), object : DropDownWindow.ItemClickListener{
            override fun onItemClick(position: Int) {
                findViewById<TextView>(R.id.relation_tv).text = list[position].title
            }
        })
    }

    override fun initSubscribe() {
        mineViewModel.bindStudentResult.observe(this, {
            // A null value is ignored. Error and success are checked independently, so a result
            // carrying both would show the toast and the dialog.
            it?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            it.success?.let {
                showSuccessDialog()
            }
        })
    }

    private fun showSuccessDialog() {
        val dialog = SuccessDialog(this)
        dialog.isHideClose(true)
        dialog.setContentTv(getString(R.string.bind_successfully))
        dialog.setBtnTv(getString(R.string.back))
        dialog.setOnConfirmListener(object : SuccessDialog.OnConfirmListener{
            override fun onConfirm() {
                // Posts two events in order: first a refresh of the student list, then
                // FINISH_ACTIVITY, which the handler below turns into closing this screen.
                BusUtils.post(CommonEvent(CommonEvent.REFRESH_STUDENT_LIST, null))
                BusUtils.post(CommonEvent(CommonEvent.FINISH_ACTIVITY, null))
            }

            override fun onClose() {

            }

        })
        dialog.show()
    }

    /**
     * Overloads finish with an event-bus handler; events of any other type are ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

    companion object {
        private const val TAG = "RelationActivity"

        /**
         * Starts without waiting for a result. Null arguments are stored as absent extras, and
         * init reads them back as empty strings.
         */
        fun start(context: Context, schoolId: String?, gradeId: String?, classId: String?, name: String?) {
            val intent = Intent(context, RelationActivity::class.java)
            intent.putExtra("schoolId", schoolId)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("classId", classId)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }
    }
}
