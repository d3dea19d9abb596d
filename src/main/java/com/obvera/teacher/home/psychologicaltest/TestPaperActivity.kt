/*
 * Lets the user pick one test paper from a list and posts the chosen bean on the event bus before
 * closing. init reads the id chosen earlier from the "value" extra. initData asks HomeViewModel
 * for the list, and the observer in initSubscribe fills the adapter and pre-checks the matching
 * paper. Item clicks move the check mark by rewriting every bean's isCheck flag, and the confirm
 * button posts the bean at currentCheckPosition, so that index and the flags must stay in step.
 */
package com.obvera.teacher.home.psychologicaltest

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel

class TestPaperActivity : BaseActivity() {

    private lateinit var adapter: TestPaperAdapter

    /**
     * Built lazily on first access, scoped to this activity through TeacherViewModelFactory.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this))[HomeViewModel::class.java]
    }

    /**
     * Id of the paper to pre-select; it stays empty when the extra is absent.
     */
    private var value: String = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_test_paper
    }

    override fun init() {
        // A missing extra becomes an empty string, so the comparison with bean.id in initSubscribe
        // needs no null check.
        value = intent.getStringExtra("value") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.setVisibility(View.VISIBLE)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text=getString(R.string.test_paper)

        findViewById<RecyclerView>(R.id.test_paper_list).layoutManager=LinearLayoutManager(this)
        adapter = TestPaperAdapter()
        findViewById<RecyclerView>(R.id.test_paper_list).adapter = adapter
    }

    override fun initData() {
        // The list arrives asynchronously through getTestPaperListResult, which initSubscribe
        // observes.
        homeViewModel.getTestPaperList("1")
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener{
            // The flags are scanned instead of testing currentCheckPosition, so a pre-selection
            // made by the observer also counts as a choice.
            if(!isCheckData()){
                Kit.showErrorToast(R.string.please_select_test_paper)
            }else{
                // currentCheckPosition is always set together with a true isCheck, both here and
                // in the observer, so it indexes a checked bean.
                BusUtils.post(TeacherEvent(TeacherEvent.SELECT_TEST_PAPER,adapter.data[currentCheckPosition]))
                finish()
            }
        }

        // Every other flag is cleared, so at most one paper stays checked; clicking position 2 of
        // 4 leaves false, false, true, false.
        adapter.setOnItemClickListener { _, _, position ->
            currentCheckPosition = position
            for (index in 0 until adapter.data.size) {
                adapter.data[index].isCheck = index == currentCheckPosition
            }
            // The whole list is rebound because the previously checked row changes too.
            adapter.notifyDataSetChanged()
        }

        // Child clicks on look_tv reach the listener below only after the view id is registered
        // here.
        adapter.addChildClickViewIds(R.id.look_tv)
        adapter.setOnItemChildClickListener { _, view, position ->
            val data=adapter.getItem(position)
            when (view.id) {
                R.id.look_tv -> {
                    // A bean without an id opens the page with an empty id.
                    WebActivity.start(this,type = 23,id = data.id?:"")
                }
            }
        }


    }

    /**
     * -1 means nothing is chosen yet; item clicks and the pre-selection in initSubscribe update
     * it.
     */
    private var currentCheckPosition=-1
    private fun isCheckData():Boolean{
        for (bean in adapter.data) {
            if(bean.isCheck){
                return true
            }
        }
        return false
    }

    override fun initSubscribe() {

        homeViewModel.getTestPaperListResult.observe(this, Observer {
            // Null results are ignored.
            it ?: return@Observer
            // The toast does not stop a success payload in the same result from being shown.
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            it.success?.let { successData ->
                adapter.setList(successData)
                // pre-select the paper whose id was passed in
                for (bean in adapter.data) {
                    // Every bean is rewritten, so old flags are cleared; with no match nothing is
                    // checked and currentCheckPosition keeps its previous value.
                    if(value==bean.id){
                        currentCheckPosition=adapter.data.indexOf(bean)
                        bean.isCheck = true
                    }else{
                        bean.isCheck = false
                    }
                }
                adapter.notifyDataSetChanged()

            }
        })
    }

    companion object{
        private const val TAG = "TestPaperActivity"
        /**
         * The choice comes back through BusUtils, not through an activity result.
         */
        fun start(context: Context, value: String) {
            val starter = Intent(context, TestPaperActivity::class.java)
                .putExtra("value", value)
            context.startActivity(starter)
        }
    }

}
