/*
 * Lets the user enter a value for each training target of a project. The doProjectId extra selects
 * which targets HomeViewModel loads, and the observer replaces list with them and shows them
 * through EnterAimAdapter. The next button reads each row's input and rejects any blank value. It
 * then copies the values and ids into list, posts list as a PLAN_AIM ParentEvent and closes the
 * screen. A FINISH_ACTIVITY CommonEvent also closes it.
 */
package com.obvera.parent.home.myplan

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import android.view.View
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.MotionTarget
import org.greenrobot.eventbus.Subscribe

class EnterAimActivity :BaseActivity(){
    companion object{
        private const val TAG = "EnterAimActivity"
        /**
         * -1 is the default both here and when init reads the extra back.
         */
        fun start(context: Context,doProjectId:Int = -1){
            val intent = Intent(context,EnterAimActivity::class.java)
            intent.putExtra("doProjectId",doProjectId)
            context.startActivity(intent)
        }
    }

    private var doProjectId:Int = -1
    private val homeViewModel by lazy {
        ViewModelProvider(this,ParentViewModelFactory(this)).get(HomeViewModel::class.java)
    }
    var adapter :EnterAimAdapter?= null
    var list:ArrayList<MotionTarget> = ArrayList()
    override fun setLayoutViewId(): Int = R.layout.activity_enter_aim
    override fun init() {
        doProjectId = intent.getIntExtra("doProjectId",-1)
    }
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.plan_objectives)
        findViewById<RecyclerView>(R.id.rv_aim).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        adapter = EnterAimAdapter().apply {
          setList(list)
        }
        findViewById<RecyclerView>(R.id.rv_aim).adapter = adapter
    }

    override fun initData() {
        homeViewModel.getMotionTargetList(doProjectId.toString())
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Loops once per shown target and indexes list by the same position, which lines up
            // because the observer gives both the same success list.
            repeat(this.adapter?.data?.size!!) {
                // findViewHolderForAdapterPosition returns null for rows not currently laid out,
                // so those rows fall back to the value already stored in list.
                val editText = findViewById<RecyclerView>(R.id.rv_aim)?.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<EditText>(R.id.data_et)
                val value = editText?.text?.toString() ?: list[it].data
                // One blank row stops the whole submit before anything is posted, but rows handled
                // before it already have their data overwritten.
                if (value.isNullOrBlank()){
                    Toast.makeText(this, getString(R.string.please_perfect_info), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                list[it].data = value
                // Copies the target's id into targetId as a string for whoever receives the event.
                list[it].targetId = list[it].id.toString()
            }
            BusUtils.post(ParentEvent(ParentEvent.PLAN_AIM,list))
            finish()
        }
    }

    override fun initSubscribe() {
       //获取训练目标列表
        homeViewModel.getMotionTargetListResult.observe(this){
            it?:return@observe
            val error = it.error
            val success = it.success
            if (success!=null && success.isNotEmpty()){
                // list is reassigned, not filled, so it and the adapter share the success object;
                // an empty or failed result keeps the previous targets, and errors are not shown.
                list = success
                adapter?.setList(success)
            }
        }
    }
    /**
     * Closes this screen when a FINISH_ACTIVITY CommonEvent arrives; other event types are
     * ignored.
     */
    @Subscribe
    fun finish(event:CommonEvent){
        if (event.type == CommonEvent.FINISH_ACTIVITY){
            finish()
        }
    }
}
