/*
 * Shows a list of classes fetched through MineViewModel in a vertical, swipe-to-refresh list.
 * initData asks the view model for the class list, and the observer in initSubscribe stops the
 * spinner and fills MyClassAdapter. The list is requested again on every onResume and on each
 * swipe. Tapping a row opens MyStudentActivity with that row's index. The menu icon opens
 * GradeActivity.
 */
package com.obvera.teacher.mine

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.login.GradeActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.mine.viewmodel.MineViewModel

/**
 *  我的班级
 **/

class MyClassActivity : BaseActivity() {

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(
            MineViewModel::class.java
        )
    }

    /**
     * Assigned in initView and used in initListener and in the observer, so initView has to run
     * before either of them or the lateinit access throws.
     */
    private lateinit var adapter: MyClassAdapter

    override fun setLayoutViewId(): Int = R.layout.activity_my_class

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.add_green_img)
        titleTv.text = getString(R.string.my_class)

        findViewById<RecyclerView>(R.id.my_class_list).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = MyClassAdapter()
        findViewById<RecyclerView>(R.id.my_class_list).adapter = adapter

        // The spinner is switched off only by the observer, once a non-null result arrives.
        findViewById<SwipeRefreshLayout>(R.id.my_class_swipe).isRefreshing = true
    }

    override fun initData() {
        mineViewModel.getMyClassList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the screen returns to the front, for example after coming
        // back from GradeActivity.
        initData()
    }

    override fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.my_class_swipe).setOnRefreshListener {
            initData()
        }
        // Only the row index is passed on. MyStudentActivity fetches the class list again and uses
        // this index into it, so both fetches have to return the classes in the same order.
        adapter.setOnItemClickListener { _, _, position ->
            MyStudentActivity.start(this, position)
        }

        baseMenuView.setOnClickListener {
            GradeActivity.start(this, 1)
        }
    }

    override fun initSubscribe() {
        mineViewModel.getMyClassListResult.observe(this) {
            // A null result is ignored and the spinner keeps running.
            it ?: return@observe
            findViewById<SwipeRefreshLayout>(R.id.my_class_swipe).isRefreshing = false
            val error = it.error
            val success = it.success
            // A result with no success data still stops the spinner but leaves the current rows as
            // they are.
            if(success != null) {
                adapter.setList(success)
            }
        }
    }

    companion object {
        private const val TAG = "MyClassActivity"

        fun start(context: Context) {
            val intent = Intent(context, MyClassActivity::class.java)
            context.startActivity(intent)
        }
    }

}
