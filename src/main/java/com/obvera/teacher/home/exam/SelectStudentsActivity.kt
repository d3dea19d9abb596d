/*
 * Shows a list of students passed in through the intent as a five-column grid and reports which
 * one the user taps. start puts the list in a serializable extra, and init copies it into
 * studentList. initView sets up the grid and adapter, and initData gives the adapter that list.
 * The posted event carries only the tapped index, which matches the position in the list given to
 * start because the copy keeps its order.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.mine.MyStudentAdapter
import com.obvera.teacher.network.bean.MyStudentBean
import kotlinx.android.synthetic.main.activity_select_students.*

class SelectStudentsActivity : BaseActivity() {

    companion object {
        private const val TAG = "SelectStudentsActivity"

        fun start(context: Context, list: ArrayList<MyStudentBean>) {
            val intent = Intent(context, SelectStudentsActivity::class.java)
            intent.putExtra("list", list)
            context.startActivity(intent)
        }
    }

    private lateinit var adapter: MyStudentAdapter
    private val studentList = arrayListOf<MyStudentBean>()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_select_students
    }

    override fun init() {
        // If the extra is missing, the cast yields null and the grid stays empty.
        val list = intent.getSerializableExtra("list") as ArrayList<MyStudentBean>?

        if (list != null) {
            studentList.addAll(list)
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.select_students)

        // Five columns, so the students fill rows left to right, five at a time.
        select_student_list.layoutManager = GridLayoutManager(this, 5)
        adapter = MyStudentAdapter()
        select_student_list.adapter = adapter

    }

    override fun initData() {
        adapter.setList(studentList)
    }

    override fun initListener() {
        // A tap posts event code 11 with the tapped student's index. The screen then closes.
        adapter.setOnItemClickListener { _, _, position ->
            BusUtils.post(TeacherEvent(TeacherEvent.SELECT_STUDENT, position))
            finish()
        }
    }

    // Nothing to observe, because all data arrives through the intent.
    override fun initSubscribe() {

    }
}
