/*
 * Lets the teacher pick one or several classes from the list MineViewModel loads, then posts every
 * checked MyClassBean as a list in a SELECT_CLASS TeacherEvent and closes. The type extra chooses
 * toggle mode (1) or single choice (any other value), and it also shows or hides the
 * multiple-choice hint. Previously chosen classes arrive in the ids extra and are marked checked
 * when the list result comes in. After that, the isCheck flags on the adapter's beans are the only
 * selection state, and the confirm handler reads them.
 */
package com.obvera.teacher.home.job

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.mine.viewmodel.MineViewModel
import com.obvera.teacher.network.bean.MyClassBean

/**
 * 班级选择
 */
class SelectClassActivity : BaseActivity() {

    private lateinit var adapter: SelectClassAdapter
    private var type = 0 //0单选  1多选
    /**
     * Class ids to preselect, separated by commas, for example "3,7"; a single id has no comma.
     */
    private var ids: String = ""

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this, TeacherViewModelFactory(this)
        )[MineViewModel::class.java]
    }

    companion object {
        private const val TAG = "SelectClassActivity"

        /**
         * The keys "ids" and "type" must match the ones read in init.
         */
        fun start(context: Context, ids: String?, type: Int) {
            val intent = Intent(context, SelectClassActivity::class.java)
            intent.putExtra("ids", ids)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_select_class
    }

    override fun init() {
        ids = intent.getStringExtra("ids") ?: ""
        type = intent.getIntExtra("type", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.class_str)
        findViewById<RecyclerView>(R.id.class_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SelectClassAdapter()
        findViewById<RecyclerView>(R.id.class_list).adapter = adapter

        // The hint is visible only in toggle mode (type 1).
        if (type == 1) {
            findViewById<TextView>(R.id.multiple_des_tv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.multiple_des_tv).visibility = View.GONE
        }
    }

    override fun initData() {
        mineViewModel.getMyClassList()
    }

    override fun initListener() {
        // With type 1 a click flips only that row, so clicking row 0 twice leaves it unchecked;
        // otherwise the loop checks only the clicked row and clears all others.
        adapter.setOnItemClickListener { _, _, position ->
            if (type == 1) {
                adapter.data[position].isCheck = !adapter.data[position].isCheck
            } else {
                for (i in 0..adapter.data.size - 1) {
                    adapter.data[i].isCheck = i == position
                }
            }
            adapter.notifyDataSetChanged()
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (isCheckData()) {
                // Collects checked beans in list order, so checking row 3 and then row 1 yields
                // row 1 followed by row 3.
                val data = arrayListOf<MyClassBean>()
                adapter.data.forEach {
                    if (it.isCheck) {
                        data.add(it)
                    }
                }
                BusUtils.post(TeacherEvent(TeacherEvent.SELECT_CLASS, data))
                finish()
            } else {
                Kit.showErrorToast(R.string.please_select_a_class)
            }
        }
    }

    /**
     * Returns true at the first checked bean, and false when the list is empty or nothing is
     * checked.
     */
    private fun isCheckData(): Boolean {
        adapter.data.forEach {
            if (it.isCheck) {
                return true
            }
        }
        return false
    }

    override fun initSubscribe() {
        mineViewModel.getMyClassListResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            val data = it.success
            // An error is shown as a toast, but a success payload in the same result is still
            // listed.
            error?.let { Kit.showErrorToast(it) }
            data?.let { it ->
                adapter.setList(it)

                // With ids "3,7" the split gives "3" and "7", and each class whose classId is one
                // of them is checked; a single id such as "3" is compared whole, so it does not
                // match "13".
                if (ids.contains(",")) {
                    val split = ids.split(",")
                    adapter.data.forEach {
                        it.isCheck = split.contains(it.classId)
                    }
                } else {
                    adapter.data.forEach {
                        it.isCheck = ids == it.classId
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }
}
