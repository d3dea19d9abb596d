/*
 * Lists plan templates fetched through HomeViewModel and opens PlanAddActivity either without a
 * template or for a tapped one. initView creates the adapter over an empty backing list, and
 * initData requests template page 1. initSubscribe appends each non-empty result to that list and
 * hands it back to the adapter.
 */
package com.obvera.parent.home.myplan

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.PlanBean
import android.widget.FrameLayout

class NewPlanActivity: BaseActivity() {
    /**
     * The ViewModel is scoped to this activity and built by ParentViewModelFactory on first
     * access.
     */
    private val homeViewModel by lazy {ViewModelProvider(this, ParentViewModelFactory(this)).get(HomeViewModel::class.java)}

    companion object {
        private const val TAG = "NewPlanActivity"
        var instance: NewPlanActivity? = null
        fun start(context: Context) {
            val intent = Intent(context, NewPlanActivity::class.java).apply {
            }
            context.startActivity(intent)
        }
    }

    private var list:ArrayList<PlanBean>? = null
    private var adapter:NewPlanAdapter? = null

    override fun setLayoutViewId() = R.layout.activity_new_plan

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.create_plan)
        adapter = NewPlanAdapter()
        list = ArrayList()
        adapter?.setList(list)
        findViewById<RecyclerView>(R.id.plan_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.plan_list).adapter = adapter

    }

    override fun initData() {
        homeViewModel.planApiGetTemplateList(1)
    }

    override fun initListener() {
        // The create button closes this screen and opens PlanAddActivity with only the value 1. A
        // tapped template instead passes 2, its id as a string and its type.
        findViewById<FrameLayout>(R.id.fl_create).setOnClickListener{
            finish()
            PlanAddActivity.start(this, 1)
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = adapter?.getItem(position)
            // Because adapter is a nullable field, bean can be null, and then the tap does
            // nothing.
            if(bean!=null){
                PlanAddActivity.start(this, 2, bean.id.toString(),bean.type)
            }
        }
    }

    override fun initSubscribe() {
        homeViewModel.planApiGetTemplateListResult.observe(this, Observer {
            // Null results are ignored, and only success is read from a result.
            it ?: return@Observer
            it.success?.let {
                // Non-empty results are appended rather than replacing the list, so a later
                // emission adds its items after the earlier ones. An empty result re-sets the list
                // only while nothing is loaded.
                if(it.isNotEmpty()){
                    list?.addAll(it)
                    adapter?.setList(list)
                } else if(list?.isEmpty() == true){
                    adapter?.setList(list)
                }
            }
        })
    }
}
