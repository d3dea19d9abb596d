/*
 * Shows a list of activity check-in records. initView sets up a vertical list with the refresh
 * spinner already running, and initData asks HomeViewModel for the records. The observer in
 * initSubscribe stops the spinner, appends the results to list and hands list to
 * ActiveRecordAdapter. Pull-to-refresh clears list and asks again, so the next reply rebuilds the
 * rows from empty. Tapping a row opens WebActivity with type 20 and the row's id.
 */
package com.obvera.parent.home.myactive

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.ActiveRecordBean

class ActiveRecordActivity:BaseActivity() {
    private var adapter: ActiveRecordAdapter? = null
    /**
     * Holds the rows across replies; only the refresh listener clears it, and the same instance is
     * given to setList each time.
     */
    private var list: ArrayList<ActiveRecordBean> = ArrayList()
    private val homeViewModel by lazy {
        ViewModelProvider(this,ParentViewModelFactory(this)).get(HomeViewModel::class.java)
    }
    companion object{
        private const val TAG = "ActiveRecordActivity"
        fun start(context: Context){
            val i = Intent(context,ActiveRecordActivity::class.java)
            context.startActivity(i)
        }
    }
    override fun setLayoutViewId()= R.layout.common_recycler_view

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this,true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.active_record)
        adapter = ActiveRecordAdapter()
        findViewById<RecyclerView>(R.id.common_list).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.common_list).adapter = adapter
        // The spinner starts on because initData requests at once; the observer turns it off when
        // any non-null result arrives.
        findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing =true
    }

    override fun initData() {
        homeViewModel.findActInfoRecord()
    }

    override fun initListener() {
        adapter?.setOnItemClickListener { adapter, view, position ->
           val item = this.adapter?.getItem(position)
            WebActivity.start(this,
                type = 20,
                id = item?.id.toString()
            )
        }
        findViewById<SwipeRefreshLayout>(R.id.common_swipe).setOnRefreshListener {
            // Clearing before the request makes the next successful reply replace the shown rows
            // rather than add to them.
            list.clear()
            initData()
        }
    }

    override fun initSubscribe() {
       //查询活动打卡记录
        homeViewModel.findActInfoRecordResult.observe(this){
            it?:return@observe
            findViewById<SwipeRefreshLayout>(R.id.common_swipe).isRefreshing = false
           val error = it.error
           val success = it.success
            if (success!=null){
                // An empty success only touches the adapter while nothing is shown yet, so an
                // empty reply after data keeps the old rows visible.
                if (success.isNotEmpty()){
                    list.addAll(success)
                    adapter?.setList(list)
                }else if (list.isEmpty()){
                    adapter?.setList(list)
                }
            }else if (error != null){
                // An error leaves list and the adapter unchanged; only a short message is shown.
                Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
