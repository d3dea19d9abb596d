/*
 * Lets the user pick one test type and posts the chosen bean on the event bus before closing. The
 * earlier choice comes from the "value" extra. initData requests the list with "questionType", and
 * the observer pre-checks the bean whose value field matches. Item clicks move the single check
 * mark by rewriting every isCheck flag. The confirm button posts SELECT_TEST_TYPE with the bean at
 * currentCheckPosition.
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

import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel

class TestTypeActivity : BaseActivity() {

    private lateinit var adapter: TestTypeAdapter

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this))[HomeViewModel::class.java]
    }

    /**
     * Value field of the type to pre-select; it stays empty when the extra is absent.
     */
    private var value: String = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_test_type
    }

    override fun init() {
        // A missing extra becomes an empty string, so the comparison with bean.value needs no null
        // check.
        value = intent.getStringExtra("value") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.setVisibility(View.VISIBLE)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text= getString(R.string.test_type)

        findViewById<RecyclerView>(R.id.test_type_list).layoutManager=LinearLayoutManager(this)
        adapter = TestTypeAdapter()
        findViewById<RecyclerView>(R.id.test_type_list).adapter = adapter
    }

    override fun initData() {
        // The list arrives asynchronously through getTestTypeListResult.
        homeViewModel.getTestTypeList("questionType")
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener{
            // The check reads the flags, so a pre-selected type also passes without a click.
            if(!isCheckData()){
                Kit.showErrorToast(R.string.please_choose_the_type)
            }else{
                // Every place that sets a flag to true also sets currentCheckPosition, so this
                // index points at a checked bean.
                BusUtils.post(TeacherEvent(TeacherEvent.SELECT_TEST_TYPE,adapter.data[currentCheckPosition]))
                finish()
            }
        }

        // Only the clicked index stays true; e.g. clicking 0 of 3 gives true, false, false, and
        // notifyDataSetChanged redraws the old row too.
        adapter.setOnItemClickListener { _, _, position ->
            currentCheckPosition = position
            for (index in 0 until adapter.data.size) {
                adapter.data[index].isCheck = index == currentCheckPosition
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * -1 until a click or a pre-selection sets it.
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

        homeViewModel.getTestTypeListResult.observe(this, Observer {
            // Null results are skipped; an error toast does not block a success payload in the
            // same result.
            it ?: return@Observer
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            it.success?.let { successData ->
                adapter.setList(successData)
                // pre-select the type whose value was passed in
                for (bean in adapter.data) {
                    // The match is on bean.value, not on an id; a list without a match leaves
                    // nothing checked.
                    if(value==bean.value){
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
        private const val TAG = "TestTypeActivity"
        /**
         * The selection comes back through BusUtils, not as an activity result.
         */
        fun start(context: Context, value: String) {
            val starter = Intent(context, TestTypeActivity::class.java)
                .putExtra("value", value)
            context.startActivity(starter)
        }
    }

}
