/*
 * Shows a student's grade and class as two read-only rows. It reuses the family number layout and
 * FamilyNumberAdapter, with name as the label and phone as the value. The StudentBean passed to
 * start is read back in init and used to build the rows. The bottom button is relabelled as the
 * invitation code button, and it uses the same bean to open WebActivity with the student's school,
 * grade and class ids.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.network.bean.FamilyNumberBean
import com.obvera.parent.network.bean.StudentBean
import kotlinx.android.synthetic.main.activity_family_number.*

/**
 * 描述：我的班级
 */
class MyClassActivity : BaseActivity() {

    private var studentBean: StudentBean? = null

    private lateinit var adapter: FamilyNumberAdapter

    override fun setLayoutViewId(): Int {
        return R.layout.activity_family_number
    }

    override fun init() {
        // A missing extra gives null; the rows then show empty values and the button does nothing.
        studentBean = intent.getSerializableExtra("studentBean") as StudentBean?
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.my_class)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        number_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = FamilyNumberAdapter()
        number_list.adapter = adapter

        // The rows are built once from intent data, and the swipe gesture is switched off.
        number_swipe.isEnabled = false
    }

    override fun initData() {
        val list = ArrayList<FamilyNumberBean>()
        val item1 = FamilyNumberBean()
        item1.name = getString(R.string.grade)
        // A null student or grade name falls back to an empty value.
        item1.phone = studentBean?.gradeName?.toString() ?: ""
        val item2 = FamilyNumberBean()
        item2.name = getString(R.string.class_str)
        item2.phone = studentBean?.className?.toString() ?: ""
        list.add(item1)
        list.add(item2)
        adapter.setList(list)

        btn_add_member.text = getString(R.string.invitation_code)
    }

    override fun initListener() {
        // 下拉刷新
        number_swipe.setOnRefreshListener {
            initData()
        }
        btn_add_member.setOnClickListener {
            // 获取邀请码
            if (studentBean != null && studentBean!!.schoolId != null && studentBean!!.gradeId != null
                && studentBean!!.classId != null) {
                WebActivity.start(this, schoolId =  studentBean!!.schoolId!!.toInt(), gradeId = studentBean!!.gradeId!!.toInt(),
                    classId = studentBean!!.classId!!.toInt(), type = 22)
            }
        }
    }

    companion object {
        private const val TAG = "MyClassActivity"

        fun start(context: Context, studentBean: StudentBean?) {
            val intent = Intent(context, MyClassActivity::class.java)
            // Read back with getSerializableExtra in init.
            intent.putExtra("studentBean", studentBean)
            context.startActivity(intent)
        }
    }

}
